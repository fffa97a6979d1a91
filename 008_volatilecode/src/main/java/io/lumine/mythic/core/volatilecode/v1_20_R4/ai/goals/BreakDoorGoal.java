/*
 * Exposes the game's door-breaking goal as the breakDoor AI goal for creature entities. create()
 * resolves the PathfinderMob, turns on door opening when its navigation is ground navigation, and
 * returns the game goal.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R4.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R4.ai.PathfinderHolder;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;

@MythicAIGoal(
        name = "breakDoor",
        aliases = {
                "breakDoors"  },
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

    // Door opening is set on the mob's own navigation when the goal is created, so it stays on for the
    // mob. Non-ground navigation is left alone.
    @Override
    public Goal create() {
        PathfinderMob nmsEntity = PathfinderHolder.getNMSEntity(entity);

        if (nmsEntity.K() instanceof GroundPathNavigation groundNav) {
            groundNav.setCanOpenDoors(true);
        }

        // The predicate returns true for every difficulty, so no difficulty setting stops this mob
        // from breaking doors.
        return new net.minecraft.world.entity.ai.goal.BreakDoorGoal(nmsEntity, d -> true);
    }
}
