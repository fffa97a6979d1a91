/*
 * Makes a creature wander at random through the native random-stroll goal, with fixed arguments
 * and nothing read from the config line.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R6.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalRandomStroll;

@MythicAIGoal(
    name = "horrified",
    aliases = {},
    description = "Run around frantically"
)
public class HorrifiedGoal extends WrappedPathfindingGoal implements PathfinderHolder {
  public HorrifiedGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
    super(entity, line, mlc);
  }

  @Override
  public boolean isValid() {
    return entity.isCreature();
  }

  @Override
  public PathfinderGoal create() {
    // The speed is fixed at 2.0, twice the 1.0 default that the breed and melee goals use. Because
    // no config key is read, changing this movement needs a code change.
    return new PathfinderGoalRandomStroll(PathfinderHolder.getNMSEntity(entity), 2.0D, 1, false);
  }
}
