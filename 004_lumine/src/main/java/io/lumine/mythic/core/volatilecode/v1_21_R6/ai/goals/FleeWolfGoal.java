/*
 * Makes a creature flee from wolves through the native avoid-target goal, with EntityWolf as the
 * class to avoid. The constructor reads distance (default 6), speed and safe speed from the config
 * line. create passes them straight to a new native goal each time it is called.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R6.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalAvoidTarget;
import net.minecraft.world.entity.animal.wolf.EntityWolf;

@MythicAIGoal(
    name = "fleeWolf",
    aliases = "runfromwolves",
    description = "Run away from nearby wolves"
)
public class FleeWolfGoal extends WrappedPathfindingGoal implements PathfinderHolder {
  protected float distance;
  protected double speed;
  protected double safeSpeed;

  public FleeWolfGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
    super(entity, line, mlc);
    this.distance = mlc.getFloat(new String[]{"distance", "d"}, 6.0F);
    // The default 1.2000000476837158 is exactly the float 1.2F widened to double, which is the
    // same value the leap goal uses as its default.
    this.speed = mlc.getDouble(new String[]{"speed", "s"}, 1.2000000476837158D);
    this.safeSpeed = mlc.getDouble(new String[]{"safespeed", "ss"}, 1.0D);
  }

  @Override
  public boolean isValid() {
    return entity.isCreature();
  }

  @Override
  public PathfinderGoal create() {
    return new PathfinderGoalAvoidTarget<>(PathfinderHolder.getNMSEntity(entity), EntityWolf.class, this.distance, this.safeSpeed, this.speed);
  }
}
