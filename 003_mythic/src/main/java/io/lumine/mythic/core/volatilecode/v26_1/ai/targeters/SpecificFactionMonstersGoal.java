/*
 * Adds a targeting goal that makes a creature pick nearby monsters belonging to one of a
 * configured list of factions. It works like nearestSpecificFaction, but the
 * AsyncNearestAttackableTargetGoal is given Monster.class, so candidates must be Monster
 * instances. The constructor builds an uppercase name set from the faction option. Each supplier
 * call resolves this entity's ActiveMob once and returns a predicate that checks a candidate's
 * faction against that set, rejecting by default and on any exception.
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
import io.lumine.mythic.core.volatilecode.v26_1.ai.pathfinding.AsyncNearestAttackableTargetGoal;

import java.util.Optional;
import java.util.Set;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;

@MythicAIGoal(
        name = "nearestSpecificFactionMonsters",
        aliases = "specificFactionMonsters",
        description = "Target a nearby monster that is in a specific faction")
public class SpecificFactionMonstersGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    /**
     * Holds uppercase faction names. If it is empty, no candidate can match.
     */
    private Set<String> faction = Sets.newHashSet();

    public SpecificFactionMonstersGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        // Uses the faction or f option, or dataVar1 when neither is set. A null result leaves the
        // set empty.
        String factions = mlc.getString(new String[]{"faction", "f"}, dataVar1);
        if (factions == null) {
            return;
        }

        // For example, faction=Undead,orc yields {UNDEAD, ORC}, split on commas without trimming.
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
        // Monster.class narrows the candidate type compared with the LivingEntity-based goals.
        return new AsyncNearestAttackableTargetGoal<>(PathfinderHolder.getNMSEntity(entity), Monster.class, 0, true, false, () -> {
            ActiveMob mob;
            try {
                mob = getPlugin().getMobManager().getMythicMobInstance(getEntity());
            } catch (Exception e) {
                e.printStackTrace();
                // A failed mob lookup yields a predicate that never accepts.
                return (entity, t) -> false;
            }

            return (entity, t) -> {
                try {

                    AbstractEntity target = BukkitAdapter.adapt(entity.getBukkitEntity());

                    // With no ActiveMob for the wrapped entity, every candidate is rejected.
                    if (mob == null) {
                        return false;
                    }

                    if (target.isPlayer()) {
                        // this.faction is needed because the loop variable shadows the field. The
                        // first listed faction the player belongs to accepts them.
                        for (String faction : this.faction) {
                            if (getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), faction)) {
                                return true;
                            }
                        }
                    } else {
                        Optional<ActiveMob> maybeTargetAM = getPlugin().getMobManager().getActiveMob(target.getUniqueId());
                        if (!maybeTargetAM.isPresent()) {
                            // A monster that is not an active mob has no faction, so it is
                            // rejected.
                            return false;
                        }

                        ActiveMob targetAM = maybeTargetAM.get();
                        if (!targetAM.hasFaction()) {
                            return false;
                        }

                        // The candidate's faction is uppercased to match the set, making the check
                        // case-insensitive.
                        String targetFaction = targetAM.getFaction().toUpperCase();
                        return this.faction.contains(targetFaction);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                // This is reached only when the player branch finds no matching faction.
                return false;
            };
        });
    }
}
