/*
 * Supplies a door-breaking goal for creature entities: isValid admits only creatures, and create
 * resolves the server entity, adjusts its navigation when it is a ground Navigation, then wraps
 * the entity in the stock break-door goal.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalBreakDoor;
import net.minecraft.world.entity.ai.navigation.Navigation;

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
    public PathfinderGoal create() {

        EntityCreature nmsEntity = PathfinderHolder.getNMSEntity(entity);
        // Let ground navigation path through doors
        if (nmsEntity.N() instanceof Navigation groundNav) {
            groundNav.b(true);
        }

        // The lambda returns true for any argument, so this goal adds no condition of its own to
        // the stock goal.
        return new PathfinderGoalBreakDoor(nmsEntity, (e) -> true);
    }
}
