/*
 * Supplies a goal for creature entities that targets the nearest EntityVillager, using the
 * library's nearest-attackable-target goal directly.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R3.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalNearestAttackableTarget;
import net.minecraft.world.entity.npc.EntityVillager;

@MythicAIGoal(
        name = "villagers", 
        aliases = "villager", 
        description = "Target nearby villagers")
public class VillagersGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    public VillagersGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    @Override
    public boolean isValid() {
        // The goal is offered only when isCreature() is true, the same gate PlayersGoal uses.
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        // This has the same shape as PlayersGoal's goal, but it targets EntityVillager and passes
        // false as the final boolean.
        return new PathfinderGoalNearestAttackableTarget(PathfinderHolder.getNMSEntity(entity), EntityVillager.class, false);
    }
}
