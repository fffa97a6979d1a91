/*
 * Gives creepers a swell goal that also fires a Mythic PRIME skill trigger. isValid() accepts only
 * entities whose Bukkit type is CREEPER. create() wraps the NMS creeper in the inner
 * MythicSwellGoal, which extends PathfinderGoalSwell. In its d() override, that class looks up the
 * creeper's active mob and fires the trigger before handing control to the superclass.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.skills.TriggeredSkill;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R7.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalSwell;
import net.minecraft.world.entity.monster.EntityCreeper;

import org.bukkit.entity.EntityType;

@MythicAIGoal(name = "creeperswell", aliases = {"creeperexplode"}, description = "Cause a creeper to want to blow up.")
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
        return new MythicSwellGoal((EntityCreeper) PathfinderHolder.getNMSEntity(entity));
    }

    // A non-static inner class, so it can reach the plugin through the outer CreeperSwellGoal. It
    // keeps its own reference to the creeper so that d() can use it.
    protected class MythicSwellGoal extends PathfinderGoalSwell {

        private EntityCreeper creeper;

        public MythicSwellGoal(EntityCreeper entity) {
            super(entity);
            this.creeper = entity;
        }

        // Fires the PRIME trigger for the active mob when the swell starts
        @Override
        public void d() {
            // Nothing fires if the mob manager has no active mob for cY(). The second entity given
            // to the trigger is null when ag_() returns null; otherwise it is ag_()'s Bukkit
            // entity, adapted for the Mythic API.
            CreeperSwellGoal.getPlugin().getMobManager().getActiveMob(creeper.cY()).ifPresent(am -> new TriggeredSkill(SkillTriggers.PRIME, am, creeper.ag_() == null ? null : BukkitAdapter.adapt(creeper.ag_().getBukkitEntity()), true));
            // super.d() runs after the lookup, so the inherited swell behaviour still happens
            // whether or not an active mob was found.
            super.d();
        }
    }
}
