/*
 * Builds a flee goal for a mob from its config line: the mob runs from nearby players or Mythic
 * mobs that belong to any configured faction. The constructor reads the distance and two speeds,
 * and keeps the faction names uppercased in a set. create() hands an AsyncAvoidEntityGoal a lambda
 * that looks up this mob's ActiveMob once and returns a per-entity predicate. The predicate asks
 * the faction provider about players and compares the faction of other active mobs with the set.
 * Any exception is printed and counts as no match.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.goals;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R5.ai.PathfinderHolder;
import io.lumine.mythic.core.volatilecode.v1_21_R5.ai.pathfinding.AsyncAvoidEntityGoal;

import java.util.Optional;
import java.util.Set;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@MythicAIGoal(
        name = "fleeFaction",
        aliases = {
                "runFromFaction"
        },
        description = "Runs away from nearby entities that is in a specific faction"
)
public class FleeFactionGoal extends WrappedPathfindingGoal implements PathfinderHolder{

    protected float distance;
    protected double speed;
    protected double safeSpeed;

    // Holds the faction names in uppercase. It stays empty when no faction is configured, and then
    // the predicate never returns true.
    private Set<String> faction = Sets.newHashSet();

    public FleeFactionGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.distance = mlc.getFloat(new String[]{"distance", "d"}, 16f);
        this.speed = mlc.getDouble(new String[]{"speed", "s"}, 1.2F);
        this.safeSpeed = mlc.getDouble(new String[]{"safespeed", "ss"}, 1.0F);

        // When no faction key is given, this falls back to dataVar1, and a null there leaves the
        // set empty. The value is split on commas without trimming, so "undead,Bandits" stores
        // UNDEAD and BANDITS, while "a, b" stores "A" and " B".
        final String factions = mlc.getString(new String[]{"faction", "f"}, this.dataVar1);
        if (factions == null) return;
        final String[] split = factions.split(",");
        for (String s : split) this.faction.add(s.toUpperCase());
    }

    @Override
    public boolean isValid() {
        return this.entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        // The values go to AsyncAvoidEntityGoal in the order distance, safeSpeed, speed, which
        // differs from the order the fields are declared in.
        return new AsyncAvoidEntityGoal(PathfinderHolder.getNMSEntity(entity), distance, safeSpeed, speed,
                () -> {
            final ActiveMob am;
            try {
                am = getPlugin().getMobManager().getMythicMobInstance(getEntity());
            } catch (Exception e) {
                e.printStackTrace();
                // If this mob's ActiveMob cannot be looked up, the returned predicate rejects
                // every entity.
                return targetEntity -> false;
            }

            return targetEntity -> {
                try {
                    AbstractEntity target = BukkitAdapter.adapt(targetEntity.getBukkitEntity());
                    // A null ActiveMob means this mob is not an active Mythic mob, so nothing is
                    // fled from. This check runs only after the target has been adapted.
                    if (am == null) return false;
                    if (target.isPlayer()) {
                        for (String faction : faction) {
                            if (getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), faction)) {
                                return true;
                            }
                        }
                    } else {
                        Optional<ActiveMob> maybeTargetAM = getPlugin().getMobManager().getActiveMob(target.getUniqueId());
                        if (!maybeTargetAM.isPresent()) return false;

                        final ActiveMob targetAM = maybeTargetAM.get();
                        if (!targetAM.hasFaction()) return false;

                        // The target mob's faction is uppercased before the lookup, so "Bandits"
                        // on the target matches "bandits" in the config.
                        String faction = targetAM.getFaction().toUpperCase();
                        return this.faction.contains(faction);
                    }
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            };
        } );
    }
}
