/*
 * Wraps a plugin Pathfinder as a native PathfinderGoal, so the server's goal machinery can drive
 * it. The constructor turns the Pathfinder's goal type into a flag set. Each overridden hook then
 * forwards to one Pathfinder method: a to shouldStart, c to start, e to tick, b to the negation of
 * shouldEnd, and d to end. Those five hooks catch any Exception or Error and print it. The boolean
 * ones then return false, so a failing goal neither starts nor keeps running.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai;

import io.lumine.mythic.core.mobs.ai.Pathfinder;
import io.lumine.mythic.core.mobs.ai.PathfinderAdapter;

import java.util.EnumSet;

import lombok.Getter;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;

public class CustomAIAdapter extends PathfinderGoal implements PathfinderAdapter {

    @Getter
    private final Pathfinder goal;

    public static PathfinderGoal create(Pathfinder goal) {
        return new CustomAIAdapter(goal);
    }

    public CustomAIAdapter(Pathfinder goal) {
        this.goal = goal;

        // A goal type other than MOVE, MOVE_LOOK or TARGET leaves the flag set as the parent
        // constructor left it.
        switch (goal.getGoalType()) {
            case MOVE:
                this.a(EnumSet.of(Type.a));
                break;
            case MOVE_LOOK:
                this.a(EnumSet.of(Type.a, Type.b));
                break;
            case TARGET:
                this.a(EnumSet.of(Type.d));
                break;
        }

    }

    /**
     * isValid, K_ and J_ forward without the try/catch guard, so anything the Pathfinder throws
     * from them reaches the caller.
     */
    @Override
    public boolean isValid() {
        return goal.isValid();
    }

    @Override
    public boolean a() {
        try {
            return this.goal.shouldStart();
        } catch (Exception | Error e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void c() {
        try {
            this.goal.start();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

    }

    @Override
    public void e() {
        try {
            this.goal.tick();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * This returns the inverse of shouldEnd; if shouldEnd throws, false is returned and the goal
     * stops.
     */
    @Override
    public boolean b() {
        try {
            return !this.goal.shouldEnd();
        } catch (Exception | Error e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public void d() {
        try {
            this.goal.end();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean K_() {
        return this.goal.requiresUpdateEveryTick();
    }

    @Override
    public boolean J_() {
        return this.goal.isInterruptable();
    }
}
