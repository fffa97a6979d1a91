/*
 * Supplies a targeting AI goal that makes a creature mob pick the nearest monster belonging to one
 * of a configured set of factions. The constructor builds that set from a comma-separated option.
 * create() wraps the vanilla nearest-attackable-target goal, restricted to EntityMonster
 * candidates, around a faction predicate. A candidate passes when it is a player the faction
 * provider places in a listed faction, or when it is an active mob whose uppercased faction is
 * listed.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.targeters;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R7.ai.PathfinderHolder;

import java.util.Optional;
import java.util.Set;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalNearestAttackableTarget;
import net.minecraft.world.entity.monster.EntityMonster;

@MythicAIGoal(
        name = "nearestSpecificFactionMonsters",
        aliases = {"specificFactionMonsters"},
        description = "Target a nearby monster that is in a specific faction"
)
public class SpecificFactionMonstersGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    // Uppercased faction names read once in the constructor; an empty set makes every candidate
    // fail.
    private Set<String> faction = Sets.newHashSet();

    public SpecificFactionMonstersGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        // The "faction" or "f" option wins; dataVar1 is only the fallback default.
        String factions = mlc.getString(new String[]{"faction", "f"}, dataVar1);

        if (factions == null) return;

        String[] split = factions.split(",");
        for (String s : split) {
            // Each comma-separated part is uppercased as is, without trimming, so "undead,Orc"
            // becomes {"UNDEAD","ORC"}.
            this.faction.add(s.toUpperCase());
        }
    }

    @Override
    public boolean isValid() {
        // Only creature entities may use this goal.
        return this.entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        // Only EntityMonster instances reach the predicate, which then filters them by faction.
        return new PathfinderGoalNearestAttackableTarget<EntityMonster>(PathfinderHolder.getNMSEntity(entity), EntityMonster.class, 0, true, false, (targetEntity, serverLevel) -> {
            try {
                ActiveMob mob = getPlugin().getMobManager().getMythicMobInstance(getEntity());
                AbstractEntity target = BukkitAdapter.adapt(targetEntity.getBukkitEntity());

                // A candidate is rejected unless the owning entity is currently a mythic mob
                // instance.
                if(mob == null) {
                    return false;
                }

                if (target.isPlayer()) {
                    for(String faction : this.faction) {
                        // Player factions are resolved by the faction provider, which is asked
                        // once per configured name until one matches.
                        if (getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), faction)) {
                            return true;
                        }
                    }
                    return false;
                }
                Optional<ActiveMob> maybeTargetAM = getPlugin().getMobManager().getActiveMob(target.getUniqueId());
                // A monster that is not a tracked active mob has no faction to compare and is
                // rejected.
                if (! maybeTargetAM.isPresent()) return false;

                ActiveMob targetAM = maybeTargetAM.get();

                if (!targetAM.hasFaction()) return false;

                // Uppercasing here matches the uppercased set, so a mob faction of "Orc" matches a
                // configured "orc".
                String faction = targetAM.getFaction().toUpperCase();

                return this.faction.contains(faction);
            } catch (Exception ex) {
                // Failures are printed and treated as no match, so one bad candidate does not
                // break target selection.
                ex.printStackTrace();
                return false;
            }
        });
    }
}
