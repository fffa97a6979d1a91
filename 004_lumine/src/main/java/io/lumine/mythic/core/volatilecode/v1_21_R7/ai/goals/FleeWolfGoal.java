/*
 * Makes a creature run from wolves. It builds a PathfinderGoalAvoidTarget aimed at EntityWolf,
 * with a flee distance and two speeds taken from the config line. The structure matches the golem
 * variant, but the default distance is shorter.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R7.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalAvoidTarget;
import net.minecraft.world.entity.animal.wolf.EntityWolf;

@MythicAIGoal(name = "fleeWolf", aliases = { "runfromwolves" }, description = "Run away from nearby wolves")
public class FleeWolfGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    protected float distance;
    protected double speed;
    protected double safeSpeed;

    public FleeWolfGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        // The distance defaults to 6. The speed default of 1.2f is widened to double, which gives
        // 1.2000000476837158, and the safe speed defaults to 1.0.
        distance = mlc.getFloat(new String[] { "distance", "d" }, 6.0f);
        speed = mlc.getDouble(new String[] { "speed", "s" }, 1.2f);
        safeSpeed = mlc.getDouble(new String[] { "safespeed", "ss" }, 1.0);
    }

    @Override
    public boolean isValid() {
        return this.entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        // safeSpeed is passed before speed, so keep that order if you add or rename parameters.
        return new PathfinderGoalAvoidTarget(PathfinderHolder.getNMSEntity(this.entity), EntityWolf.class, this.distance, this.safeSpeed, this.speed);
    }
}
