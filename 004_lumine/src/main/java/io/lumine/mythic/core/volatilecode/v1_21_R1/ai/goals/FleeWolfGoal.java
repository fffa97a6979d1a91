/*
 * Makes a creature avoid wolves through the stock avoid-target goal, using a configured distance
 * (default 6) and two speeds.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalAvoidTarget;
import net.minecraft.world.entity.animal.EntityWolf;

@MythicAIGoal(
    name = "fleeWolf",
    aliases = "runfromwolves",
    description = "Run away from nearby wolves")
public class FleeWolfGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    protected float distance;
    protected double speed;
    /**
     * Passed to the stock goal ahead of speed; read from safespeed or ss, with a default of 1.0.
     */
    protected double safeSpeed;

    public FleeWolfGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.distance = mlc.getFloat(new String[] {"distance", "d"}, 6);
        // As with the golem variant, the 1.2F default widens to roughly 1.2000000476837158 as a
        // double.
        this.speed = mlc.getDouble(new String[] {"speed", "s"}, 1.2F);
        this.safeSpeed = mlc.getDouble(new String[] {"safespeed", "ss"}, 1.0F);
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {

        return new PathfinderGoalAvoidTarget(PathfinderHolder.getNMSEntity(entity), EntityWolf.class, distance, safeSpeed, speed); 
    }
}
