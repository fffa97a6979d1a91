/*
 * Adds a targeting goal that makes a creature go after the nearest villager, reusing Minecraft's
 * nearest-target goal without any extra filter.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R4.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalNearestAttackableTarget;
import net.minecraft.world.entity.npc.EntityVillager;

@MythicAIGoal(name = "villagers", aliases = {"villager"}, description = "Target nearby villagers")
public class VillagersGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    public VillagersGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    @Override
    public boolean isValid() {
        // The goal is offered only to entities that report themselves as creatures.
        return this.entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        // EntityVillager is passed as the class of entities to target, with no predicate, so any
        // villager the Minecraft goal finds can be chosen.
        return new PathfinderGoalNearestAttackableTarget(PathfinderHolder.getNMSEntity(this.entity),
                EntityVillager.class, false);
    }

}
