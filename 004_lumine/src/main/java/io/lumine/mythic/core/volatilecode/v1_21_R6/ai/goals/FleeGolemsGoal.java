/*
 * Makes a creature flee from iron golems by wrapping the native avoid-target goal, with
 * EntityIronGolem as the class to avoid. The constructor reads three values from the config line
 * once: the distance (default 16), the speed (default about 1.2) and the safe speed (default 1.0).
 * create passes these values unchanged to a new native goal on each call.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R6.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalAvoidTarget;
import net.minecraft.world.entity.animal.EntityIronGolem;

@MythicAIGoal(
    name = "fleeGolems",
    aliases = "runfromGolems",
    description = "Run away from nearby golems"
)
public class FleeGolemsGoal extends WrappedPathfindingGoal implements PathfinderHolder {
  protected float distance;
  protected double speed;
  protected double safeSpeed;

  public FleeGolemsGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
    super(entity, line, mlc);
    this.distance = mlc.getFloat(new String[]{"distance", "d"}, 16.0F);
    this.speed = mlc.getDouble(new String[]{"speed", "s"}, 1.2000000476837158D);
    this.safeSpeed = mlc.getDouble(new String[]{"safespeed", "ss"}, 1.0D);
  }

  @Override
  public boolean isValid() {
    return entity.isCreature();
  }

  @Override
  public PathfinderGoal create() {
    // The native constructor takes safeSpeed before speed, so the two fields are passed in the
    // reverse of their declaration order.
    return new PathfinderGoalAvoidTarget<>(PathfinderHolder.getNMSEntity(entity), EntityIronGolem.class, this.distance, this.safeSpeed, this.speed);
  }
}
