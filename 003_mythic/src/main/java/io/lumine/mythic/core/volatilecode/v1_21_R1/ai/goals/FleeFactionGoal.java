/*
 * Makes a creature flee from players or mobs that belong to any of a set of configured factions.
 * The constructor reads the distance, the two speeds and a comma-separated faction list, storing
 * each faction in upper case. create() passes these to AsyncAvoidEntityGoal, together with a
 * supplier that builds the predicate used to decide which entities to flee from. Each call to the
 * supplier looks up this mob's ActiveMob. Lookup errors and predicate errors both result in not
 * fleeing.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.goals;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.pathfinding.AsyncAvoidEntityGoal;

import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@MythicAIGoal(name = "fleeFaction",
		aliases = { "runFromFaction" },
		description = "Runs away from nearby entities that is in a specific faction")
public class FleeFactionGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	protected float distance;
	protected double speed;
	protected double safeSpeed;
	// Upper-case faction names. The set stays empty when no faction is given, which makes the
	// predicate match nothing.
	private Set<String> faction=Sets.newHashSet();

	public FleeFactionGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);

		this.distance = mlc.getFloat(new String[]{"distance", "d"}, 16);
		this.speed = mlc.getDouble(new String[]{"speed", "s"}, 1.2000000476837158D);
		this.safeSpeed = mlc.getDouble(new String[]{"safespeed", "ss"}, 1D);
		// Falls back to dataVar1 when neither key is set.
		String factions = mlc.getString(new String[]{"faction", "f"},dataVar1);
		if(factions==null)return;
		// Entries are split on commas without trimming, so "a, b" stores "A" and " B".
		String[] split = factions.split(",");
		for(String s : split){
			this.faction.add(s.toUpperCase());
		}
	}
	
	@Override
	public boolean isValid() {
		return this.entity.isCreature();
	}
	
	@Override
	public PathfinderGoal create() {
			// safeSpeed is passed before speed, in the order the AsyncAvoidEntityGoal constructor
			// takes them.
			return new AsyncAvoidEntityGoal(PathfinderHolder.getNMSEntity(entity), this.distance, this.safeSpeed, this.speed, (Supplier<Predicate<EntityLiving>>) () -> {
				ActiveMob am;
				try{
					 am = getPlugin().getMobManager().getMythicMobInstance(getEntity());
				}catch(Exception ex){
					ex.printStackTrace();
					// If the lookup throws, the predicate rejects every entity, so the mob flees
					// from nothing.
					return (entityLiving) -> false;
				}
				return (entityLiving) -> {
				try {
					AbstractEntity target = BukkitAdapter.adapt(entityLiving.getBukkitEntity());

					if(am==null) return false;
					// Players match when the faction provider reports membership in any configured
					// faction.
					if (target.isPlayer()) {
						for(String faction:faction) {
							if (getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), faction)) {
								return true;
							}
						}
						return false;
					}
					Optional<ActiveMob> maybeTargetAM = getPlugin().getMobManager().getActiveMob(target.getUniqueId());
					if (!maybeTargetAM.isPresent()) {
						return false;
					} else {
						ActiveMob targetAM = maybeTargetAM.get();
						if (!targetAM.hasFaction()) {
							return false;
						}
						// Mob factions are upper-cased before the lookup, so "Undead" matches a
						// configured "undead".
						String faction = targetAM.getFaction().toUpperCase();
						return this.faction.contains(faction);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}

			};
		});
	}


}
