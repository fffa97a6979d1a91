/*
 * Lets a mob break down doors by wrapping vanilla's BreakDoorGoal. create() also enables door
 * opening on ground navigation so paths can lead through doors.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_3.ai.PathfinderHolder;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;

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
        // Only creature entities are accepted.
        return entity.isCreature();
    }

    @Override
    public Goal create() {
        PathfinderMob nmsEntity = PathfinderHolder.getNMSEntity(entity);

        // Other navigation types are left unchanged, and the goal is still created for them.
        if (nmsEntity.getNavigation() instanceof GroundPathNavigation groundNav) {
            groundNav.setCanOpenDoors(true);
        }

        // The predicate accepts every difficulty, so door breaking is never limited by the world's
        // difficulty setting.
        return new net.minecraft.world.entity.ai.goal.BreakDoorGoal(nmsEntity, d -> true);
    }

}
