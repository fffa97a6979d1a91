/*
 * Gives creepers a swell goal that also fires the PRIME skill trigger when the creeper is an
 * active mythic mob. isValid admits only creepers, and create wraps the native handle in
 * MythicSwellGoal. Its start runs the trigger first and then the normal swell start.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.skills.TriggeredSkill;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_1.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.SwellGoal;
import net.minecraft.world.entity.monster.Creeper;

import org.bukkit.entity.EntityType;

@MythicAIGoal(
		name = "creeperswell", 
		aliases = "creeperexplode", 
		description = "Cause a creeper to want to blow up.")
public class CreeperSwellGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	
    public CreeperSwellGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }
    
    @Override
    public boolean isValid() {
        // Checking the Bukkit entity type here is what lets create cast the handle to Creeper.
        return entity.getBukkitEntity().getType() == EntityType.CREEPER;
    }    
    
    @Override
    public Goal create() {
        return new MythicSwellGoal((Creeper)PathfinderHolder.getNMSEntity(entity));
    }	

    /**
     * It is an inner class so start can reach getPlugin on the enclosing goal. It keeps its own
     * reference to the creeper for the UUID and target lookups.
     */
    protected class MythicSwellGoal extends SwellGoal {
    	private Creeper creeper;    	
    	
		public MythicSwellGoal(Creeper entity) {
			super(entity);
			this.creeper = entity;
		}
    	
		@Override
		public void start() {
			// If the creeper is not an active mythic mob, the trigger is skipped. A creeper that
			// swells with no target gives no trigger entity.
			getPlugin().getMobManager().getActiveMob(creeper.getUUID()).ifPresent(am -> new TriggeredSkill(SkillTriggers.PRIME, am, creeper.getTarget() == null ? null : BukkitAdapter.adapt(creeper.getTarget().getBukkitEntity()), true));
			// The trigger is built before the vanilla start runs, so it fires just as swelling
			// begins.
			super.start();
		}
    }
}
