/*
 * Gives creepers the vanilla swell (fuse) goal and fires the PRIME skill trigger when swelling
 * starts. create() wraps the creeper's handle in MythicSwellGoal, whose start() looks up the
 * matching active mob by UUID, raises the trigger with the current target, and then hands over to
 * vanilla.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.skills.TriggeredSkill;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_3.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.SwellGoal;
import net.minecraft.world.entity.monster.Creeper;

import org.bukkit.entity.EntityType;

@MythicAIGoal(
        name = "creeperswell",
        aliases = {"creeperexplode"},
        description = "Cause a creeper to want to blow up."
)
public class CreeperSwellGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    public CreeperSwellGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    @Override
    public boolean isValid() {
        // Only the creeper entity type passes, which keeps the Creeper cast in create() valid.
        return entity.getBukkitEntity().getType() == EntityType.CREEPER;
    }

    @Override
    public Goal create() {
        return new MythicSwellGoal((Creeper)(Object) PathfinderHolder.getNMSEntity(entity));
    }

    protected class MythicSwellGoal extends SwellGoal {
        /**
         * Kept separately so start() can read the creeper's target and UUID.
         */
        private Creeper creeper;

        public MythicSwellGoal(Creeper entity) {
            super(entity);
            this.creeper = entity;
        }

        @Override
        public void start() {
            // The trigger entity is null when the creeper has no target, so the skill still fires
            // without one.
            final AbstractEntity trigger = creeper.getTarget() == null ? null : BukkitAdapter.adapt(creeper.getTarget().getBukkitEntity());
            // Only creepers registered as active mobs fire PRIME; for others the lookup is empty
            // and only vanilla swelling happens.
            CreeperSwellGoal.getPlugin().getMobManager().getActiveMob(creeper.getUUID()).ifPresent(am -> {
                new TriggeredSkill(SkillTriggers.PRIME, am, trigger, true);
            });
            // The skill is triggered before vanilla start, so it runs as the fuse begins.
            super.start();
        }
    }
}
