/*
 * Gives a mob a target-selection goal that picks the nearest living entity belonging to one of the
 * configured factions. The constructor turns the comma-separated faction option into a
 * case-insensitive set. `create()` then builds a nearest-attackable-target goal whose predicate
 * reads that set. A player passes if the faction provider places them in any listed faction. Any
 * other entity passes only if it is a tracked active mob whose own faction is in the set.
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

@MythicAIGoal(
		name = "nearestSpecificFaction",
		aliases = { "specificFaction"},
		description = "Target a nearby entity that is in a specific faction"
)
public class SpecificFactionGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	// The case-insensitive comparator makes "Undead" and "undead" one entry, and makes `contains`
	// ignore case as well.
	private Set<String> faction = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

	public SpecificFactionGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);

		// Falls back to `dataVar1` when neither key is given; for example, "orcs, Goblins" becomes
		// {"Goblins", "orcs"} after splitting and trimming.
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
		// Looked up once when the goal is built, not on every check; if this entity is not a
		// mythic mob, the predicate rejects every candidate.
		ActiveMob cachedMob = getPlugin().getMobManager().getMythicMobInstance(getEntity());
		return new PathfinderGoalNearestAttackableTarget(
				PathfinderHolder.getNMSEntity(entity),
				EntityLiving.class,
				0,
				true,
				false,
				(targetEntity) -> {
					try {
						
						if(cachedMob == null) 
							return false;
						
						AbstractEntity target = BukkitAdapter.adapt(((EntityLiving) targetEntity).getBukkitEntity());
						if(target.isPlayer()) {
							// The loop variable shadows the field only inside the body; the set
							// being iterated is still the field.
							for(String faction : faction) {
								if(getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), faction)) {
									return true;
								}
							}
							return false;
						}
						
						// Non-player targets must be tracked active mobs; plain vanilla entities
						// never match.
						var maybeTargetAM = getPlugin().getMobManager().getActiveMob(target.getUniqueId());
						if(maybeTargetAM.isEmpty()) {
							return false;
						}
						
						var targetAM = maybeTargetAM.get();
						if(!targetAM.hasFaction()) 
							return false;
						return faction.contains(targetAM.getFaction());

					} catch (Exception e) {
						return false;
					}
				});
	}
}
