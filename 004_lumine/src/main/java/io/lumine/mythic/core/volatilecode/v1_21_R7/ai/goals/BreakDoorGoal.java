/*
 * Provides the breakDoor AI goal for entities that report themselves as creatures. create() looks
 * up the NMS creature and calls e(true) on its N() result when that result is a ground Navigation.
 * It then returns a PathfinderGoalBreakDoor built with a predicate that accepts every input.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R7.ai.PathfinderHolder;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalBreakDoor;
import net.minecraft.world.entity.ai.navigation.Navigation;

@MythicAIGoal(
        name = "breakDoor",
        aliases = {"breakDoors"},
        description = "Break down doors"
)
public class BreakDoorGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    public BreakDoorGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    @Override
    public boolean isValid() {
        return this.entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        EntityCreature nmsEntity = PathfinderHolder.getNMSEntity(this.entity);
        // The pattern match skips the e(true) call for any N() result that is not a Navigation, so
        // other navigation types are left as they were.
        if (nmsEntity.N() instanceof Navigation groundNav) {
            groundNav.e(true);
        }
        // The lambda d -> true never rejects, whatever value the goal passes to it.
        return new PathfinderGoalBreakDoor(nmsEntity, d -> true);
    }
}
