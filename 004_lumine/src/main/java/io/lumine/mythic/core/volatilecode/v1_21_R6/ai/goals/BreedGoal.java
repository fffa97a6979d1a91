/*
 * Gives animal mobs the native breeding goal, with a movement speed read from the mob's config
 * line. The constructor reads the speed once. create casts the native entity to EntityAnimal, and
 * that cast holds only because isValid admits animals alone.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R6.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalBreed;
import net.minecraft.world.entity.animal.EntityAnimal;

@MythicAIGoal(
    author = "Example Author",
    name = "breed",
    description = "LE BREED GOAL, only entities that extends Animal can use this goal"
)
public class BreedGoal extends WrappedPathfindingGoal implements PathfinderHolder {
  private double speedModifier;

  public BreedGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
    super(entity, line, mlc);
    // The keys speedmodifier, speed and s are all accepted; with none of them present the goal
    // uses 1.0.
    this.speedModifier = mlc.getDouble(new String[]{"speedmodifier", "speed", "s"}, 1.0D);
  }

  @Override
  public boolean isValid() {
    return entity.isAnimal();
  }

  @Override
  public PathfinderGoal create() {
    // The cast throws ClassCastException if create runs for a non-animal, so isValid has to pass
    // before create is called.
    return new PathfinderGoalBreed((EntityAnimal) PathfinderHolder.getNMSEntity(this.entity), this.speedModifier);
  }
}
