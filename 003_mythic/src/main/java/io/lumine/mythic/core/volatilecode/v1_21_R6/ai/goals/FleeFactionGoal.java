/*
 * Builds a goal that makes a creature move away from nearby entities in configured factions. The
 * constructor reads a distance, two speeds and a comma-separated faction list into an upper-cased
 * set. create wraps the mob in an AsyncAvoidEntityGoal and hands it a supplier of predicates that
 * decide whether a candidate is one to avoid. Players are checked through the plugin's faction
 * provider, other entities through their ActiveMob faction, and any failure counts as no match.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.goals;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R6.ai.PathfinderHolder;
import io.lumine.mythic.core.volatilecode.v1_21_R6.ai.pathfinding.AsyncAvoidEntityGoal;

import java.util.Optional;
import java.util.Set;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@MythicAIGoal(name = "fleeFaction", aliases = "runFromFaction", description = "Runs away from nearby entities that is in a specific faction")
public class FleeFactionGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	protected float distance;
	protected double speed, safeSpeed;
	/**
	 * Upper-cased faction names; when no faction is configured it stays empty, so the predicate
	 * from create matches no one.
	 */
	private Set<String> faction = Sets.newHashSet();

	public FleeFactionGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);

		distance = mlc.getFloat(new String[] { "distance", "d" }, 16f);
		// The float default 1.2f widens to double; create passes safeSpeed before speed to the
		// avoid goal.
		speed = mlc.getDouble(new String[] { "speed", "s" }, 1.2f);
		safeSpeed = mlc.getDouble(new String[] { "safespeed", "ss" }, 1.0);
		// Falls back to dataVar1 when neither key is given; a null result returns early and leaves
		// the set empty.
		String factions = mlc.getString(new String[] { "faction", "f" }, dataVar1);
		if (factions == null)
			return;
		String[] split = factions.split(",");
		// Entries are upper-cased but not trimmed, so "a, b" stores "A" and " B"; mob factions are
		// upper-cased before lookup, which makes that match case-insensitive.
		for (String s : split) {
			faction.add(s.toUpperCase());
		}
	}

	@Override
	public boolean isValid() {
		return entity.isCreature();
	}

	@Override
	public PathfinderGoal create() {
		return new AsyncAvoidEntityGoal(PathfinderHolder.getNMSEntity(entity), distance, safeSpeed, speed,
				() -> {
					ActiveMob am = null;
					try {
						am = getPlugin().getMobManager().getMythicMobInstance(getEntity());
					} catch (Exception e) {
						e.printStackTrace();
						return targetEntity -> false;
					}
					final ActiveMob activeMob = am;
					return (targetEntity) -> {
						try {
							AbstractEntity target = BukkitAdapter.adapt(targetEntity.getBukkitEntity());
							if (activeMob == null) {
								return false;
							}
							// A player matches when the faction provider reports it in any listed
							// faction, checked with the upper-cased name; other entities must be
							// active mobs that have a faction in the set.
							if (target.isPlayer()) {
								for (String faction : FleeFactionGoal.this.faction) {

									if (getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), faction)) {
										return true;
									}
								}
								return false;
							} else {
								Optional<ActiveMob> maybeTargetAM = getPlugin().getMobManager().getActiveMob(target.getUniqueId());
								if (!maybeTargetAM.isPresent()) {
									return false;
								}
								ActiveMob targetAM = maybeTargetAM.get();
								if (!targetAM.hasFaction()) {
									return false;
								}
								String faction = targetAM.getFaction().toUpperCase();
								return FleeFactionGoal.this.faction.contains(faction);
							}
						} catch (Exception e) {
							e.printStackTrace();
							return false;
						}
					};
				});
	}
}
