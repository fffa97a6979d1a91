/*
 * Wraps a Pathfinder as a vanilla Goal so that a mob's goal selector can drive it. The constructor
 * maps the pathfinder's goal type to Goal flags, and each Goal callback forwards to the matching
 * Pathfinder method. The lifecycle callbacks catch any Exception or Error, print it, and fall back
 * to "not running", so a failing pathfinder never throws into the caller.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai;

import io.lumine.mythic.core.mobs.ai.Pathfinder;
import io.lumine.mythic.core.mobs.ai.PathfinderAdapter;

import java.util.EnumSet;

import lombok.Getter;

import net.minecraft.world.entity.ai.goal.Goal;

/**
 * This class adapts a Pathfinder to a vanilla Goal
 */
@Getter
public class CustomAIAdapter extends Goal implements PathfinderAdapter {
    /**
     * The wrapped pathfinder, fixed at construction; every callback below delegates to it.
     */
    private final Pathfinder goal;

    public static Goal create(Pathfinder goal) {
        return new CustomAIAdapter(goal);
    }

    public CustomAIAdapter(Pathfinder goal) {
        this.goal = goal;

        // MOVE_LOOK claims both movement and look control. A goal type with no case here leaves
        // the flags as Goal set them.
        switch (goal.getGoalType()) {
            case MOVE: {
                this.setFlags(EnumSet.of(Goal.Flag.MOVE));
                break;
            }
            case MOVE_LOOK: {
                this.setFlags(EnumSet.of(Goal.Flag.MOVE, Flag.LOOK));
                break;
            }
            case TARGET: {
                this.setFlags(EnumSet.of(Goal.Flag.TARGET));
                break;
            }
        }
    }

    @Override
    public boolean isValid() {
        return this.goal.isValid();
    }

    @Override
    public boolean canUse() {
        try {
            // A throwing shouldStart counts as "not ready", so start is never reached for that
            // check.
            return this.goal.shouldStart();
        } catch (Exception | Error ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public void start() {
        try {
            this.goal.start();
        } catch (Exception | Error ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void tick() {
        try {
            this.goal.tick();
        } catch (Exception | Error ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean canContinueToUse() {
        try {
            // Vanilla asks whether to keep running, while the pathfinder answers whether to end,
            // so the result is negated.
            return !this.goal.shouldEnd();
        } catch (Exception | Error ex) {
            ex.printStackTrace();
            // If shouldEnd throws, the goal stops.
            return false;
        }
    }

    @Override
    public void stop() {
        try {
            this.goal.end();
        } catch (Exception | Error ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Both of these return the pathfinder's answer directly, without the exception guard used
        // by the lifecycle callbacks.
        return this.goal.requiresUpdateEveryTick();
    }

    @Override
    public boolean isInterruptable() {
        return this.goal.isInterruptable();
    }
}
