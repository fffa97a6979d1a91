/*
 * Supplies a targeting AI goal that makes a creature pick the nearest monster belonging to one of
 * a configured set of factions. It follows the same faction checks as the living-entity faction
 * goal. The difference is that the vanilla nearest-attackable-target goal is given EntityMonster
 * as its candidate class, so the filter lambda only sees entities of that type. Faction names are
 * read once in the constructor into an upper-cased set, and the filter consults that set for every
 * candidate.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.targeters;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R6.ai.PathfinderHolder;

import java.util.Optional;
import java.util.Set;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalNearestAttackableTarget;
import net.minecraft.world.entity.monster.EntityMonster;

@MythicAIGoal(name = "nearestSpecificFactionMonsters", aliases = "specificFactionMonsters", description = "Target a nearby monster that is in a specific faction")
public class SpecificFactionMonstersGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    /**
     * Upper-cased faction names from the config. It is empty when no faction option or dataVar1
     * value exists, and then no candidate is ever accepted.
     */
    private Set<String> faction;

    public SpecificFactionMonstersGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        faction = Sets.newHashSet();

        // Reads "faction" or "f", defaulting to dataVar1, then splits on commas and upper-cases
        // each part, so "Orcs,goblins" stores ORCS and GOBLINS.
        String factions = mlc.getString(new String[] {"faction", "f"}, dataVar1);
        if (factions == null) return;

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
    public PathfinderGoal create() {
        // Candidates are narrowed to EntityMonster by the vanilla goal before the filter lambda
        // below is asked about them.
        return new PathfinderGoalNearestAttackableTarget<>(
                PathfinderHolder.getNMSEntity(entity),
                EntityMonster.class,
                0,
                true,
                false,
                (targetEntity, serverLevel) -> {
                    // Any exception thrown while checking a candidate is printed and counts as a
                    // rejection.
                    try {
                        ActiveMob mob = getPlugin().getMobManager().getMythicMobInstance(getEntity());
                        AbstractEntity target = BukkitAdapter.adapt(targetEntity.getBukkitEntity());

                        // A target is only accepted while the owning entity is still a registered
                        // Mythic mob instance.
                        if (mob == null) return false;

                        if (target.isPlayer()) {
                            for (String faction : this.faction) {
                                if (getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), faction)) return true;
                            }

                            return false;
                        }

                        // Non-player candidates must be active Mythic mobs that carry a faction;
                        // anything else is rejected.
                        Optional<ActiveMob> maybeTargetAM = getPlugin().getMobManager().getActiveMob(target.getUniqueId());
                        if (!maybeTargetAM.isPresent()) {
                            // Return false if the target is not a MythicMob
                            return false;
                        }

                        ActiveMob targetAM = maybeTargetAM.get();
                        if (!targetAM.hasFaction())
                            return false;

                        String faction = targetAM.getFaction().toUpperCase();
                        // Matching ignores case because both names are upper-cased, so a target
                        // faction "orcs" matches a config entry "Orcs".
                        return this.faction.contains(faction);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
        );
    }
}
