/*
 * Wraps a plugin-side Pathfinder so it can run as a native PathfinderGoal. The static create and
 * the constructor store the Pathfinder and copy its goal type into the goal's flag set. Every
 * overridden method then forwards to the matching Pathfinder call. The overrides a, c, e, b and d
 * catch any Exception or Error, print the stack trace and carry on, so a failing Pathfinder never
 * propagates to the caller, and a and b report false afterwards; T_ and S_ forward without that
 * guard.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.ai;

import io.lumine.mythic.core.mobs.ai.Pathfinder;
import io.lumine.mythic.core.mobs.ai.PathfinderAdapter;

import java.util.EnumSet;

import lombok.Getter;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;

/**
 * Adapter class used to mask Pathfinder with an actual PathfinderGoal
 */
public class CustomAIAdapter extends PathfinderGoal implements PathfinderAdapter {
    @Getter
    private final Pathfinder goal;

    public static PathfinderGoal create(Pathfinder goal) {
        return new CustomAIAdapter(goal);
    }

    public CustomAIAdapter(Pathfinder goal) {
        this.goal = goal;

        // MOVE sets only Type.a, MOVE_LOOK sets Type.a and Type.b, and TARGET sets Type.d; any
        // other goal type leaves the flag set as the superclass left it.
        switch (goal.getGoalType()) {
            case MOVE:
                this.a(EnumSet.of(PathfinderGoal.Type.a));
                break;
            case MOVE_LOOK:
                this.a(EnumSet.of(PathfinderGoal.Type.a, PathfinderGoal.Type.b));
                break;
            case TARGET:
                this.a(EnumSet.of(PathfinderGoal.Type.d));
                break;
        }
    }
    
    @Override
    public boolean isValid() {
        return goal.isValid();
    }

    @Override
    public boolean a() {
        try {
            return goal.shouldStart();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void c() {
        try {
            goal.start();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void e() {
        try {
            goal.tick();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean b() {
        try {
            // The Pathfinder's answer is inverted, so shouldEnd returning true makes b return
            // false.
            return !goal.shouldEnd();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        // Reached only after a throw: the goal ends rather than keeps running.
        return false;
    }

    @Override
    public void d() {
        try {
            goal.end();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean T_() {
        return goal.requiresUpdateEveryTick();
    }

    @Override
    public boolean S_() {
        return goal.isInterruptable();
    }
}
