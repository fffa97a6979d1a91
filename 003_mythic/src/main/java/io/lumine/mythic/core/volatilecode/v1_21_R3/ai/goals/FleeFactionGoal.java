/*
 * Builds an avoid-entity pathfinding goal that makes a creature run from players or Mythic mobs
 * that belong to any configured faction. The constructor reads distance, speed, safe speed and a
 * comma-separated faction list. create() passes these values to AsyncAvoidEntityGoal along with a
 * supplier that produces the predicate deciding which nearby entities to flee from. Players are
 * matched through the faction provider and other entities through their own ActiveMob faction. A
 * failed lookup makes the predicate answer false.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.goals;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R3.ai.PathfinderHolder;
import io.lumine.mythic.core.volatilecode.v1_21_R3.ai.pathfinding.AsyncAvoidEntityGoal;

import java.util.Optional;
import java.util.Set;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@MythicAIGoal(
        name="fleeFaction",
        aliases="runFromFaction",
        description="Runs away from nearby entities that is in a specific faction"
)
public class FleeFactionGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    protected float distance;
    protected double speed;
    protected double safeSpeed;
    /**
     * Holds upper-cased faction names. If the set stays empty, the player loop never returns true
     * and contains() never matches, so the creature flees from nothing.
     */
    private Set<String> faction = Sets.newHashSet();

    public FleeFactionGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.distance = mlc.getFloat(new String[]{"distance", "d"}, 16.0f);
        this.speed = mlc.getDouble(new String[]{"speed", "s"}, 1.2f);
        this.safeSpeed = mlc.getDouble(new String[]{"safespeed", "ss"}, 1.0f);

        // Falls back to dataVar1. The value is split on commas and each part is upper-cased, so
        // "undead,Bandit" becomes {UNDEAD, BANDIT} and matches a mob whose faction "Undead" is
        // upper-cased below.
        String factions = mlc.getString(new String[]{"faction", "f"}, dataVar1);
        if (factions == null) return;
        String[] split = factions.split(",");
        for (String s : split) faction.add(s.toUpperCase());
    }

    @Override
    public boolean isValid() {
        return this.entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        // Distance, safeSpeed and speed are passed in that order. Each supplier call resolves this
        // mob's ActiveMob once and captures it in the predicate it returns. If that lookup throws,
        // the predicate rejects every entity.
        return new AsyncAvoidEntityGoal(PathfinderHolder.getNMSEntity(this.entity), distance, safeSpeed, speed, () -> {
            ActiveMob am;
            try {
                am = getPlugin().getMobManager().getMythicMobInstance(getEntity());
            } catch (Exception exception) {
                exception.printStackTrace();
                return targetEntity -> false;
            }

            return targetEntity -> {
                try {
                    AbstractEntity target = BukkitAdapter.adapt(targetEntity.getBukkitEntity());

                    // Without an ActiveMob for this entity, no faction test is made and nothing is
                    // fled from.
                    if (am == null) return false;

                    if (target.isPlayer()) {
                        for (String faction : this.faction) {
                            if (getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), faction)) return true;
                        }
                        return false;
                    } else {
                        // A non-player target matches only when it is a tracked Mythic mob with a
                        // faction that is in the set.
                        Optional<ActiveMob> maybeTargetAM = getPlugin().getMobManager().getActiveMob(target.getUniqueId());
                        if (maybeTargetAM.isEmpty()) return false;
                        ActiveMob targetAM = maybeTargetAM.get();

                        if (!targetAM.hasFaction()) return false;
                        String faction = targetAM.getFaction().toUpperCase();
                        return this.faction.contains(faction);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                return false;
            };
        });
    }
}
