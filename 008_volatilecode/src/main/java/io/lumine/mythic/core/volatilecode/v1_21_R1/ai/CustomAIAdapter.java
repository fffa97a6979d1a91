/*
 * Wraps a plugin Pathfinder as a vanilla Goal so the server's goal selector can run it. The
 * constructor turns the Pathfinder's goal type into control flags once. After that, each Goal
 * lifecycle call (canUse, start, tick, canContinueToUse, stop) forwards to the matching Pathfinder
 * method. Each of these forwarded calls catches both Exception and Error and prints the stack
 * trace, so a failing Pathfinder does not escape into the entity's AI tick; the boolean checks
 * then answer false.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai;

import io.lumine.mythic.core.mobs.ai.Pathfinder;
import io.lumine.mythic.core.mobs.ai.PathfinderAdapter;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

public class CustomAIAdapter extends Goal implements PathfinderAdapter {
    private final Pathfinder goal;

    public static Goal create(Pathfinder goal) {
        return new CustomAIAdapter(goal);
    }

    public CustomAIAdapter(Pathfinder goal) {
        this.goal = goal;

        // MOVE, MOVE_LOOK and TARGET set the matching flags; any other goal type leaves the flags
        // as Goal set them.
        switch (goal.getGoalType()) {
            case MOVE:
                this.setFlags(EnumSet.of(Flag.MOVE));
                break;
            case MOVE_LOOK:
                this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
                break;
            case TARGET:
                this.setFlags(EnumSet.of(Flag.TARGET));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isValid() {
        return this.goal.isValid();
    }

    public boolean canUse() {
        try {
            return this.goal.shouldStart();
        } catch (Exception | Error e) {
            e.printStackTrace();
            return false;
        }
    }

    public void start() {
        try {
            this.goal.start();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    public void tick() {
        try {
            this.goal.tick();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    public boolean canContinueToUse() {
        try {
            // Inverted because Goal asks whether to keep running. On failure it returns false, so a
            // throwing shouldEnd stops the goal.
            return !this.goal.shouldEnd();
        } catch (Exception | Error e) {
            e.printStackTrace();
            return false;
        }
    }

    public void stop() {
        try {
            this.goal.end();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * V_ and U_ forward with no try/catch, so an exception thrown there is not caught by this
     * adapter.
     */
    public boolean V_() {
        return this.goal.requiresUpdateEveryTick();
    }

    public boolean U_() {
        return this.goal.isInterruptable();
    }

    public Pathfinder getGoal() {
        return this.goal;
    }
}
