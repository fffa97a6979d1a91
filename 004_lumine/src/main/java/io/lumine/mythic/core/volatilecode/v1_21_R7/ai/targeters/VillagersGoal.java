/*
 * Supplies an AI goal that makes a creature mob target nearby villagers. It has no options of its
 * own. create() returns the vanilla nearest-attackable-target goal for EntityVillager with no
 * extra predicate.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R7.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalNearestAttackableTarget;
import net.minecraft.world.entity.npc.villager.EntityVillager;

@MythicAIGoal(
        name = "villagers",
        aliases = {"villager"},
        description = "Target nearby villagers"
)
public class VillagersGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    public VillagersGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    @Override
    public boolean isValid() {
        // The goal applies only to entities that report themselves as creatures.
        return this.entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        // The boolean is passed to the vanilla goal as is; there is no predicate, so any villager
        // the vanilla goal finds is eligible.
        return new PathfinderGoalNearestAttackableTarget<EntityVillager>(PathfinderHolder.getNMSEntity(entity), EntityVillager.class, false);
    }
}
