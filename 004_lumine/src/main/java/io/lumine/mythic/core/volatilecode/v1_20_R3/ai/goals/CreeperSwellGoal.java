/*
 * Registers a creeperswell AI goal that applies only to creepers and supplies a
 * PathfinderGoalSwell subclass. When that goal's c() runs, it first fires the PRIME skill trigger
 * if the creeper is a tracked ActiveMob, then lets the native swell behaviour proceed.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R3.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalSwell;
import net.minecraft.world.entity.monster.EntityCreeper;

import org.bukkit.entity.EntityType;

@MythicAIGoal(
        name = "creeperswell",
        aliases = "creeperexplode",
        description = "Cause a creeper to want to blow up."
)
public class CreeperSwellGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    public CreeperSwellGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    @Override
    public boolean isValid() {
        return entity.getBukkitEntity().getType() == EntityType.CREEPER;
    }

    @Override
    public PathfinderGoal create() {
        // Depends on isValid having passed, because a non-creeper native entity fails this cast
        // with ClassCastException.
        return new MythicSwellGoal((EntityCreeper) PathfinderHolder.getNMSEntity(entity));
    }

    protected class MythicSwellGoal extends PathfinderGoalSwell {

        private EntityCreeper creeper;

        public MythicSwellGoal(EntityCreeper entity) {
            super(entity);
            this.creeper = entity;
        }

        @Override
        public void c() {
            // The ActiveMob is looked up by creeper.cw(); if none is found no skills run, but
            // super.c() still does. The trigger's target is creeper.q() adapted to Bukkit, or null
            // when q() is null.
            getPlugin().getMobManager().getActiveMob(creeper.cw()).ifPresent((am) -> {
                SkillMetadata data = getPlugin().getSkillManager().getEventBus().buildSkillMetadata(SkillTriggers.PRIME, am, creeper.q() == null ? null : BukkitAdapter.adapt(creeper.q().getBukkitEntity()),
                        null, true);
                getPlugin().getSkillManager().getEventBus().processTriggerMechanics(data);
            });
            super.c();
        }
    }
}
