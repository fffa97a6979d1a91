/*
 * Adapts a Mythic Pathfinder into a server PathfinderGoal. The constructor picks the goal's
 * control flags from its goal type, and each lifecycle hook forwards to the matching Pathfinder
 * method. The start, tick, stop, can-use and continue hooks catch any Exception or Error and print
 * its stack trace; when this happens a boolean hook answers false, so a failing goal does not
 * start.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.ai;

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
        
        // Goal types other than these three cases leave the flag set unchanged, because the switch
        // has no default branch.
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
    
    @Override
    public boolean isValid() {
        return goal.isValid();
    }

    // can use
    public boolean b() {
        try {
            return goal.shouldStart();
        } catch (Exception | Error e) {
            e.printStackTrace();
            return false;
        }
    }

    // start
    public void d() {
        try {
            goal.start();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    // tick
    public void a() {
        try {
            goal.tick();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    // can continue to use
    public boolean c() {
        try {
            return !goal.shouldEnd();
        } catch (Exception | Error e) {
            e.printStackTrace();
            // On failure the goal stops rather than keeps running.
            return false;
        }
    }

    // stop
    public void e() {
        try {
            goal.end();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    // requires update every tick
    public boolean Y_() {
        // This hook and the one below delegate without a try block, so exceptions from the
        // Pathfinder reach the caller.
        return goal.requiresUpdateEveryTick();
    }

    // is interruptable
    public boolean X_() {
        return goal.isInterruptable();
    }
}
