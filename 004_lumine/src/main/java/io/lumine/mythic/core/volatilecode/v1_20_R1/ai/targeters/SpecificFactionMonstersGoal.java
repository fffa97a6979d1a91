/*
 * Gives a mob a target-selection goal for the nearest monster belonging to one of the configured
 * factions. Candidates are limited to `EntityMonster`; otherwise it works like the general faction
 * goal. The constructor parses the comma-separated faction option into a case-insensitive set.
 * `create()` wraps that set in the predicate of a nearest-attackable-target goal, accepting
 * players in a listed faction or active mobs whose faction is listed.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;

import java.util.Set;
import java.util.TreeSet;

import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalNearestAttackableTarget;
import net.minecraft.world.entity.monster.EntityMonster;

@MythicAIGoal(
		name = "nearestSpecificFactionMonsters",
		aliases = {"specificFactionMonsters"},
		description = "Target a nearby monster that is in a specific faction"
)
public class SpecificFactionMonstersGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	// Case-insensitive ordering lets config values match mob factions regardless of
	// capitalisation.
	private Set<String> faction = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

	public SpecificFactionMonstersGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);

		// Uses `dataVar1` when neither "faction" nor "f" is set; a null result leaves the set
		// empty, so no active mob can match.
		String factions = mlc.getString(new String[] { "faction", "f" }, dataVar1);
		if (factions == null)
			return;

		for (String s : factions.split(","))
			faction.add(s.trim());
	}

	@Override
	public boolean isValid() {
		return entity.isCreature();
	}

	@Override
	public PathfinderGoal create() {
		// Resolved once per goal creation; a null result makes the predicate reject everything.
		ActiveMob cachedMob = getPlugin().getMobManager().getMythicMobInstance(getEntity());
		return new PathfinderGoalNearestAttackableTarget(
				PathfinderHolder.getNMSEntity(entity),
				EntityMonster.class,
				0,
				true,
				false,
				(targetEntity) -> {
					try {
						
						if(cachedMob == null) 
							return false;
						
						AbstractEntity target = BukkitAdapter.adapt(((EntityLiving) targetEntity).getBukkitEntity());
						if(target.isPlayer()) {
							for(String faction : faction) {
								if(getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), faction)) {
									return true;
								}
							}
							return false;
						}
						
						// Entities not registered as active mobs are skipped.
						var maybeTargetAM = getPlugin().getMobManager().getActiveMob(target.getUniqueId());
						if(maybeTargetAM.isEmpty()) {
							return false;
						}
						
						var targetAM = maybeTargetAM.get();
						if(!targetAM.hasFaction()) 
							return false;
						// The outer-class qualifier reaches the field rather than the loop
						// variable of the same name used above.
						return SpecificFactionMonstersGoal.this.faction.contains(targetAM.getFaction());
					} catch (Exception e) {
						// A failure during the check counts as "not a target", so no exception
						// leaves this predicate from that block.
						return false;
					}
				});
	}
}
