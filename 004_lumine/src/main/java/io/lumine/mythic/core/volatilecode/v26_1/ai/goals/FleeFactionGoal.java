/*
 * Makes a creature run from living entities whose faction is in a configured set. The constructor
 * reads the range, two speeds and a comma-separated faction list into an upper-cased set. create
 * hands these to a vanilla avoid goal whose predicate judges each candidate. Players are matched
 * through the faction provider and other entities through their active mob's faction; anything
 * else is not fled from.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai.goals;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_1.ai.PathfinderHolder;

import java.util.Optional;
import java.util.Set;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.Goal;

@MythicAIGoal(
		name = "fleeFaction", 
		aliases = "runFromFaction", 
		description = "Runs away from nearby entities that is in a specific faction")
public class FleeFactionGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    protected float distance;
    protected double speed;
    protected double safeSpeed;
    /**
     * Holds upper-cased names so that matching a mob's faction ignores case. When the set is
     * empty, no candidate matches, so nothing is fled from.
     */
    private Set<String> faction = Sets.newHashSet();
	
    public FleeFactionGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);   
        this.distance = mlc.getFloat(new String[]{"distance", "d"}, 16);
        // The default is the float 1.2 widened to double.
        this.speed = mlc.getDouble(new String[]{"speed", "s"}, 1.2000000476837158D);
        this.safeSpeed = mlc.getDouble(new String[]{"safespeed", "ss"}, 1.0D);
        // Falls back to dataVar1 when neither key is given. A null result leaves the set empty.
        String factions = mlc.getString(new String[]{"faction", "f"}, dataVar1);
        if(factions != null) {
        	String[] split = factions.split(",");
        	// "a,b" gives {A, B}. Parts are not trimmed, so "a, b" gives {A, " B"}.
        	for(String s : split) faction.add(s.toUpperCase());
        }
    }
    
    @Override
    public boolean isValid() {
        return this.entity.isCreature();
    }
    
    @Override
    public Goal create() {
		// distance bounds the search for entities to avoid. safeSpeed is passed as the walking
		// speed modifier and speed as the sprint modifier.
		return new AvoidEntityGoal<>(PathfinderHolder.getNMSEntity(entity), LivingEntity.class, this.distance, this.safeSpeed, this.speed, (targetEntity) -> {
        	try {
				ActiveMob am = getPlugin().getMobManager().getMythicMobInstance(getEntity());
	        	AbstractEntity target = BukkitAdapter.adapt(((LivingEntity)targetEntity).getBukkitEntity());
	        	// The fleeing mob must itself be an active mythic mob; otherwise no candidate is
	        	// avoided.
	        	if(am == null) return false;
	        	if(target.isPlayer()) {
	        		// Each configured name is checked through the provider, and the check returns
	        		// at the first faction the player belongs to.
	        		for(String faction : this.faction) {
	        			if(getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), faction)) {
	        				return true;
	        			}
	        		}
	        		return false;
	        	}else {
	        		Optional<ActiveMob> maybeTargetAM = getPlugin().getMobManager().getActiveMob(target.getUniqueId());
	        		if (!maybeTargetAM.isPresent()) return false;
	        		ActiveMob targetAM = maybeTargetAM.get();
	        		if(!targetAM.hasFaction()) return false;
	        		String faction = targetAM.getFaction().toUpperCase();                		
	        		return this.faction.contains(faction);
	        	}
        	}catch(Exception ex) {ex.printStackTrace();}
            return false;
        });
    }
}
