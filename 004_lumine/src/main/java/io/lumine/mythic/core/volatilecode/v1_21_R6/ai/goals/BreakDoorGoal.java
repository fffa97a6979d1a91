/*
 * Sets up native door breaking for creature mobs. isValid admits only creatures. create gets the
 * native creature and changes its navigation only when that navigation is the ground Navigation
 * type, so other navigation types are left as they are. It then returns a new door-breaking goal
 * whose predicate returns true for any input it is given.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R6.ai.PathfinderHolder;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalBreakDoor;
import net.minecraft.world.entity.ai.navigation.Navigation;

@MythicAIGoal(
    name = "breakDoor",
    aliases = "breakDoors",
    description = "Break down doors"
)
public class BreakDoorGoal extends WrappedPathfindingGoal implements PathfinderHolder {
  public BreakDoorGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
    super(entity, line, mlc);
  }

  @Override
  public boolean isValid() {
    return entity.isCreature();
  }

  @Override
  public PathfinderGoal create() {
    // The same EntityCreature gets both the navigation change and the new goal, so the flag is set
    // on the mob that the goal drives.
    EntityCreature nmsEntity = PathfinderHolder.getNMSEntity(entity);
    // Ground navigation has to be told to handle doors
    if (nmsEntity.S() instanceof Navigation groundNav) {
      groundNav.e(true);
    }
    // Allowed on every difficulty
    return new PathfinderGoalBreakDoor(nmsEntity, (d) -> {
      return true;
    });
  }
}
