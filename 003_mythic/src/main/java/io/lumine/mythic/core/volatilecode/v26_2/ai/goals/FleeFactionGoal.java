/*
 * Makes a creature run from nearby entities that belong to any of a configured set of factions.
 * The constructor reads a flee distance, two speeds and a comma-separated faction list, which it
 * stores upper-cased. create() passes these to AsyncAvoidEntityGoal together with a supplier. The
 * supplier resolves this mob's ActiveMob once and returns a predicate that decides, for each
 * candidate entity, whether it belongs to one of the factions.
 */
package io.lumine.mythic.core.volatilecode.v26_2.ai.goals;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_2.ai.PathfinderHolder;
import io.lumine.mythic.core.volatilecode.v26_2.ai.pathfinding.AsyncAvoidEntityGoal;

import java.util.Optional;
import java.util.Set;

import net.minecraft.world.entity.ai.goal.Goal;

@MythicAIGoal(name="fleeFaction", description="Runs away from nearby entities that is in a specific faction",
		aliases= {"runFromFaction"})
public class FleeFactionGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	protected float distance;
	protected double speed;
	protected double safeSpeed;
	// Holds the upper-cased faction names. If no faction string is found the set stays empty, and
	// then the predicate never matches.
	private Set<String> faction = Sets.newHashSet();

	public FleeFactionGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		this.distance = mlc.getFloat(new String[] { "distance", "d" }, 16.0f);
		this.speed = mlc.getDouble(new String[] { "speed", "s" }, 1.2000000476837158);
		this.safeSpeed = mlc.getDouble(new String[] { "safespeed", "ss" }, 1.0);
		// Falls back to dataVar1 when no faction key is given. For example, "undead,Pirates" is
		// stored as UNDEAD and PIRATES; split does not trim, so spaces after commas are kept.
		String factions = mlc.getString(new String[] { "faction", "f" }, dataVar1);
		if (factions == null)
			return;
		String[] split = factions.split(",");
		for (String s : split) {
			faction.add(s.toUpperCase());
		}
	}

	@Override
	public boolean isValid() {
		return entity.isCreature();
	}

	@Override
	public Goal create() {
		return new AsyncAvoidEntityGoal(PathfinderHolder.getNMSEntity(this.entity), this.distance, this.safeSpeed, this.speed, () -> {
			ActiveMob am;
			try {
				// The lookup runs once per supplier call, not once per candidate. If it fails, the
				// supplier returns a predicate that always answers false.
				am = getPlugin().getMobManager().getMythicMobInstance(getEntity());
			} catch (Exception e) {
				e.printStackTrace();
				return (targetEntity) -> false;
			}
			return (targetEntity) -> {
				try {
					AbstractEntity target = BukkitAdapter.adapt(targetEntity.getBukkitEntity());
					// A caster that is not a Mythic mob flees from nothing.
					if (am == null)
						return false;
					if (target.isPlayer()) {
						for (String faction : faction) {
							// A player matches when the faction provider reports membership in any
							// configured faction. The names are passed upper-cased.
							if (getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), faction)) {
								return true;
							}
						}
						return false;
					} else {
						// Non-player candidates only match if they are Mythic mobs with a faction.
						// Plain entities and faction-less mobs are never fled from.
						Optional<ActiveMob> maybeTargetAM = this.getPlugin().getMobManager().getActiveMob(target.getUniqueId());
						if (maybeTargetAM.isPresent()) {
							ActiveMob targetAM = maybeTargetAM.get();
							if (!targetAM.hasFaction())
								return false;
							// The mob's faction is upper-cased before the lookup, so "Pirates" in
							// either place matches PIRATES.
							String faction = targetAM.getFaction().toUpperCase();
							if (this.faction.contains(faction)) {
								return true;
							}
						} else {
							return false;
						}
					}
				} catch (Exception ex) {
					// Any error while adapting or checking a candidate is printed, and that
					// candidate is treated as not to be fled from.
					ex.printStackTrace();
					return false;
				}
				return false;
			};
		});
	}

}
