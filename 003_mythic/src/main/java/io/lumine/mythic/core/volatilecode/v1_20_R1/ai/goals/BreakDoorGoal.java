/*
 * Gives a creature a door-breaking goal. isValid limits the goal to creatures, and create()
 * adjusts the entity's ground navigation before wrapping the NMS entity in
 * PathfinderGoalBreakDoor.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;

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
        return this.entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        EntityCreature nmsEntity = PathfinderHolder.getNMSEntity(this.entity);
        // b(true) is only called when J() returns a Navigation. Any other navigation type is left
        // as it is, and the goal is still built.
        if (nmsEntity.J() instanceof Navigation groundNav)
            groundNav.b(true);
        // The predicate d -> true accepts every value it is given, so it never filters the goal
        // out.
        return new PathfinderGoalBreakDoor(nmsEntity, d -> true);
    }

}
