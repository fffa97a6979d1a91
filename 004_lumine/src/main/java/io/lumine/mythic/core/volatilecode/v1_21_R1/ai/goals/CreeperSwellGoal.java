/*
 * Gives a creeper a subclass of the stock swell goal. When its overridden d() runs, it looks up
 * the active mob for the creeper and, if there is one, builds PRIME skill metadata and runs the
 * trigger mechanics before the stock d() runs. isValid admits only creepers, and the cast in
 * create depends on that.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalSwell;
import net.minecraft.world.entity.monster.EntityCreeper;

import org.bukkit.entity.EntityType;

@MythicAIGoal(
        name = "creeperswell",
        aliases = {"creeperexplode"},
        description = "Cause a creeper to want to blow up.")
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
    	return new MythicSwellGoal((EntityCreeper)PathfinderHolder.getNMSEntity(entity));
    }
    
    protected class MythicSwellGoal extends PathfinderGoalSwell {

    	/**
    	 * Kept as a field so that the override can reach the same creeper that was handed to the
    	 * superclass.
    	 */
    	private EntityCreeper creeper;
		
		public MythicSwellGoal(EntityCreeper entity) {
			
			super(entity);
			this.creeper = entity;
			
		}

	    // Fires the PRIME trigger when the creeper starts swelling
	    @Override
	    public void d() {
	    	getPlugin().getMobManager().getActiveMob(creeper.cz()).ifPresent(am -> {
	    		// The trigger target is the value of creeper.p() adapted to a Bukkit entity, or
	    		// null when p() returns null.
	    		SkillMetadata data = getPlugin().getSkillManager().getEventBus().buildSkillMetadata(SkillTriggers.PRIME, am, creeper.p() == null ? null : BukkitAdapter.adapt(creeper.p().getBukkitEntity()), null, true);
	    		getPlugin().getSkillManager().getEventBus().processTriggerMechanics(data);
	    		});
	        // The stock d() runs after the mechanics, and it also runs when no active mob is
	        // found.
	        super.d();
	    }
	
    }

}
