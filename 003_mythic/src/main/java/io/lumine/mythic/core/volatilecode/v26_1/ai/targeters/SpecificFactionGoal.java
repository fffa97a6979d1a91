/*
 * Adds a targeting goal that makes a creature pick nearby living entities belonging to one of a
 * configured list of factions. The constructor fills a set of uppercased names from the faction
 * option. create() builds an AsyncNearestAttackableTargetGoal whose supplier resolves this
 * entity's ActiveMob and returns a predicate that tests each candidate against that set. A
 * candidate is rejected unless a player is in a listed faction or a mob's faction is in the set.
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

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

@MythicAIGoal(
        name = "nearestSpecificFaction",
        aliases = "specificFaction",
        description = "Target a nearby entity that is in a specific faction")
public class SpecificFactionGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    /**
     * Holds uppercase faction names to target. It stays empty when no option is given, and then
     * the predicate accepts no candidate.
     */
    private Set<String> faction = Sets.newHashSet();

    public SpecificFactionGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        // Reads faction or f, falling back to dataVar1.
        String factions = mlc.getString(new String[]{"faction", "f"}, dataVar1);
        if (factions == null) {
            return;
        }

        // For example, f=red,Blue gives the set {RED, BLUE}. The split is on commas only, with no
        // trimming.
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
        return new AsyncNearestAttackableTargetGoal<>(PathfinderHolder.getNMSEntity(entity), LivingEntity.class, 0, true, false, () -> {
            ActiveMob mob;
            try {
                mob = getPlugin().getMobManager().getMythicMobInstance(getEntity());
            } catch (Exception e) {
                e.printStackTrace();
                // If the mob lookup throws, every candidate is rejected.
                return (entity, t) -> false;
            }

            return (entity, t) -> {
                try {

                    AbstractEntity target = BukkitAdapter.adapt(entity.getBukkitEntity());

                    // Unlike nearestOtherFaction, an unresolved mob accepts nothing here.
                    if (mob == null) {
                        return false;
                    }

                    if (target.isPlayer()) {
                        // The loop variable shadows the field, hence this.faction. Names reach the
                        // provider in their stored uppercase form.
                        for (String faction : this.faction) {
                            if (getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), faction)) {
                                return true;
                            }
                        }
                    } else {
                        Optional<ActiveMob> maybeTargetAM = getPlugin().getMobManager().getActiveMob(target.getUniqueId());
                        if (!maybeTargetAM.isPresent()) {
                            return false;
                        }

                        ActiveMob targetAM = maybeTargetAM.get();
                        if (!targetAM.hasFaction()) {
                            return false;
                        }

                        // Uppercasing the mob's faction matches how the set was built, so red and
                        // RED compare equal.
                        String targetFaction = targetAM.getFaction().toUpperCase();
                        return this.faction.contains(targetFaction);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                // This is reached by a player who is in none of the listed factions.
                return false;
            };
        });
    }
}
