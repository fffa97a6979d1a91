/*
 * Registers the villagers AI goal, which hands a creature the game's stock
 * nearest-attackable-target goal aimed at the EntityVillager class. Nothing is stored between
 * calls, and each create() builds a fresh goal from the entity's game handle.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalNearestAttackableTarget;
import net.minecraft.world.entity.npc.EntityVillager;

@MythicAIGoal(
        name = "villagers",
        aliases = "villager",
        description = "Target nearby villagers"
)
public class VillagersGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    public VillagersGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    @Override
    public boolean isValid() {
        // Uses isCreature() rather than the isMob() check the parent-target goals apply.
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        // Passes false as the third argument, where the players goal passes true.
        return new PathfinderGoalNearestAttackableTarget(PathfinderHolder.getNMSEntity(entity), EntityVillager.class, false);
    }
}
