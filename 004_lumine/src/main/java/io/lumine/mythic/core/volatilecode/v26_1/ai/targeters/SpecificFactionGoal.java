/*
 * Gives creature mobs a nearest-target AI goal that accepts a living entity only when it belongs
 * to one of the configured factions. The constructor reads a comma-separated list from the
 * "faction"/"f" option, falling back to dataVar1, and stores each name in upper case. create()
 * wraps a NearestAttackableTargetGoal whose predicate checks players through the plugin's faction
 * provider and other entities through their ActiveMob faction. Any exception inside the predicate
 * is printed and counts as a rejection.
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

import java.util.Iterator;
import java.util.Optional;
import java.util.Set;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;

@MythicAIGoal(name = "nearestSpecificFaction", aliases = {
		"specificFaction"
	}, description = "Target a nearby entity that is in a specific faction")
public class SpecificFactionGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	// Holds the faction names in upper case, so "undead,Orc" becomes {UNDEAD, ORC}; while it stays
	// empty no candidate ever passes the predicate.
	private Set<String> faction = Sets.newHashSet();

	public SpecificFactionGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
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
		if (super.entity.isCreature())
			return true;
		return false;
	}

	@Override
	public Goal create() {
		return new NearestAttackableTargetGoal(PathfinderHolder.getNMSEntity(this.entity), LivingEntity.class, 0, true, false, (targetEntity, serverLevel) -> {
			try {
				ActiveMob mob = SpecificFactionGoal.this.getPlugin().getMobManager().getMythicMobInstance(SpecificFactionGoal.this.getEntity());
				AbstractEntity target = BukkitAdapter.adapt(targetEntity.getBukkitEntity());

				// The goal's owner must itself be a tracked Mythic mob, otherwise every candidate
				// is rejected.
				if (mob == null)
					return false;

				String faction;
				// Each stored upper-case name is passed to the faction provider and the first
				// match accepts the player; how case is compared there is up to the provider.
				if (target.isPlayer()) {
					for (Iterator<String> factionIterator = SpecificFactionGoal.this.faction.iterator(); factionIterator.hasNext();) {
						faction = factionIterator.next();
						if (SpecificFactionGoal.this.getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), faction))
							return true;
					}
					return false;
				}

				Optional<ActiveMob> maybeTargetAM = SpecificFactionGoal.this.getPlugin().getMobManager().getActiveMob(target.getUniqueId());
				if (!maybeTargetAM.isPresent())
					return false;
				ActiveMob targetAM = maybeTargetAM.get();

				if (!targetAM.hasFaction())
					return false;

				// Upper-casing the target's faction matches the stored form, so a mob in faction
				// "orc" is accepted when "Orc" was configured.
				faction = targetAM.getFaction().toUpperCase();
				return SpecificFactionGoal.this.faction.contains(faction);

			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		});
	}
}
