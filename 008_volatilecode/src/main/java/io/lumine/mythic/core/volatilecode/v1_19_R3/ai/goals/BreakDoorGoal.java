/*
 * Creates the server's built-in door-breaking goal for a creature under the name breakDoor. Before
 * building the goal, it turns on door opening for the mob's navigation, but only when the value
 * returned by G() is a GroundPathNavigation.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_19_R3.ai.PathfinderHolder;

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
        return entity.isCreature();
    }

    @Override
    public Goal create() {
        PathfinderMob nmsEntity = PathfinderHolder.getNMSEntity(entity);
        // setCanOpenDoors exists only on GroundPathNavigation, so any other result is left as it is.
        if (nmsEntity.G() instanceof GroundPathNavigation groundNav)
            groundNav.setCanOpenDoors(true);
        // The lambda ignores the value it is given and always returns true, so the built-in goal's
        // condition passes in every case.
        return new net.minecraft.world.entity.ai.goal.BreakDoorGoal(nmsEntity, difficulty -> true);
    }
}
