/*
 * Registers a creeper-only AI goal. It runs the native swell goal and also fires the PRIME skill
 * trigger. create wraps the NMS creeper in MythicSwellGoal. Its c hook looks up the creeper's
 * ActiveMob and builds skill metadata, using the creeper's j() as the target when j() is non-null.
 * It runs the trigger mechanics and then calls the parent c.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;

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
        // create depends on this check, because it casts the NMS entity to EntityCreeper.
        return entity.getBukkitEntity().getType() == EntityType.CREEPER;
    }

    @Override
    public PathfinderGoal create() {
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
            // When no ActiveMob exists for the creeper's ct(), no trigger fires, but super.c still
            // runs.
            getPlugin().getMobManager().getActiveMob(creeper.ct()).ifPresent(am -> {
                SkillMetadata data = getPlugin().getSkillManager().getEventBus().buildSkillMetadata(SkillTriggers.PRIME, am, creeper.j() == null ? null : BukkitAdapter.adapt(creeper.j().getBukkitEntity()), null, true);
                getPlugin().getSkillManager().getEventBus().processTriggerMechanics(data);
            });

            // The parent hook runs after the mechanics, so the PRIME skills see the creeper's
            // state before the parent's start logic changes it.
            super.c();
        }
    }

}
