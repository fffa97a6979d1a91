/*
 * Gives a creature the vanilla door-breaking goal. create first switches its ground navigation to
 * plan paths through doors and then builds the goal, so the mob can route to a door it is meant to
 * break.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_1.ai.PathfinderHolder;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;

@MythicAIGoal(
        name = "breakDoor",
        aliases = "breakDoors",
        description = "Break down doors")
public class BreakDoorGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    public BreakDoorGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public Goal create() {
        PathfinderMob nmsEntity = PathfinderHolder.getNMSEntity(entity);
        // Only ground navigation has this switch. A mob with any other navigation still gets the
        // goal, but its paths are left as they were.
        if (nmsEntity.getNavigation() instanceof GroundPathNavigation groundNav) {
            groundNav.setCanOpenDoors(true);
        }
        // The difficulty predicate returns true for every difficulty, so door breaking is not
        // limited to one difficulty level.
        return new net.minecraft.world.entity.ai.goal.BreakDoorGoal(nmsEntity, (d) -> {
            return true;
        });
    }
}
