/*
 * Lets a creature leap at its target through the native leap goal, with the leap value read once
 * from the config line under the keys speed or s.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R6.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalLeapAtTarget;

@MythicAIGoal(
    name = "leapTowardsTarget",
    aliases = "leapAtTarget",
    description = "Leap towards the target"
)
public class LeapTowardsTargetGoal extends WrappedPathfindingGoal implements PathfinderHolder {
  protected float speed;

  public LeapTowardsTargetGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
    super(entity, line, mlc);
    // The value is read as a double and then narrowed to float to match the float field. The
    // default (double) 1.2F becomes 1.2000000476837158 and narrows back to exactly 1.2F.
    this.speed = (float) mlc.getDouble(new String[]{"speed", "s"}, (double) 1.2F);
  }

  @Override
  public boolean isValid() {
    return entity.isCreature();
  }

  @Override
  public PathfinderGoal create() {
    return new PathfinderGoalLeapAtTarget(PathfinderHolder.getNMSEntity(entity), this.speed);
  }
}
