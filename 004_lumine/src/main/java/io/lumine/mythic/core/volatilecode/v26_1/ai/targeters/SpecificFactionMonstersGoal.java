/*
 * Gives creature mobs a nearest-target AI goal that only considers Monster entities and accepts
 * one when it shares a configured faction. The constructor splits the "faction"/"f" option, or
 * dataVar1, on commas and stores the names upper-cased. The predicate built in create() asks the
 * plugin's faction provider about players and compares the upper-cased ActiveMob faction for
 * everything else. Exceptions are printed and treated as a rejection.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai.targeters;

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

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;

@MythicAIGoal(name = "nearestSpecificFactionMonsters", aliases = {
		"specificFactionMonsters" }, description = "Target a nearby monster that is in a specific faction")
public class SpecificFactionMonstersGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	// Upper-case faction names; "beast,Ghoul" is stored as {BEAST, GHOUL}, and an empty set
	// rejects every candidate.
	private Set<String> faction = Sets.newHashSet();

	public SpecificFactionMonstersGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);

		String factions = mlc.getString(new String[] { "faction", "f" }, this.dataVar1);
		if (factions == null)
			return;

		String[] split = factions.split(",");
		for (String s : split)
			this.faction.add(s.toUpperCase());
	}

	@Override
	public boolean isValid() {
		return super.entity.isCreature();
	}

	@Override
	public Goal create() {
		// Monster.class limits the search to monster entities before the predicate runs.
		return new NearestAttackableTargetGoal(PathfinderHolder.getNMSEntity(entity), Monster.class, 0, true, false, (targetEntity, serverLevel) -> {
			try {
				ActiveMob mob = getPlugin().getMobManager().getMythicMobInstance(getEntity());
				AbstractEntity target = BukkitAdapter.adapt(targetEntity.getBukkitEntity());

				// Candidates are rejected whenever the goal's owner is not a tracked Mythic mob.
				if (mob == null) {
					return false;
				}

				String faction;

				if (target.isPlayer()) {
					for (var factionIterator = this.faction.iterator(); factionIterator.hasNext();) {
						faction = factionIterator.next();
						if (getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), faction)) {
							return true;
						}
					}
					return false;
				}

				Optional<ActiveMob> maybeTargetAM = getPlugin().getMobManager().getActiveMob(target.getUniqueId());
				if (!maybeTargetAM.isPresent())
					return false;
				ActiveMob targetAM = maybeTargetAM.get();

				if (!targetAM.hasFaction())
					return false;

				// The target's faction is upper-cased so "ghoul" matches a configured "Ghoul"; a
				// non-player without an ActiveMob or faction was already rejected above.
				faction = targetAM.getFaction().toUpperCase();
				return this.faction.contains(faction);

			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		});
	}
}
