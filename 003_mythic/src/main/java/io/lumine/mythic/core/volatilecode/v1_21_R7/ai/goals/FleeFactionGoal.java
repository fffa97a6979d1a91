/*
 * Builds a flee behaviour for a creature that avoids nearby entities belonging to any of a
 * configured set of factions. The constructor parses a distance, two speeds and a comma-separated
 * faction list. create() hands those to AsyncAvoidEntityGoal together with a lambda that builds
 * the per-candidate test. Players match through the plugin's faction provider. Other entities
 * match only if they are active mobs whose faction name, uppercased, is in the set.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.goals;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R7.ai.PathfinderHolder;
import io.lumine.mythic.core.volatilecode.v1_21_R7.ai.pathfinding.AsyncAvoidEntityGoal;

import java.util.Optional;
import java.util.Set;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@MythicAIGoal(
        name = "fleeFaction",
        aliases = {"runFromFaction"},
        description = "Runs away from nearby entities that is in a specific faction")
public class FleeFactionGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    protected float distance;
    protected double speed;
    protected double safeSpeed;
    // Faction names are stored in upper case. An empty set means no candidate ever matches, so the
    // mob never flees.
    private Set<String> faction;

    public FleeFactionGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.faction = Sets.newHashSet();

        distance = mlc.getFloat(new String[] { "distance", "d" }, 16);
        speed =  mlc.getDouble(new String[] { "speed", "s" }, 1.2f);
        safeSpeed =  mlc.getDouble(new String[] { "safespeed", "ss" }, 1.0f);

        // Falls back to dataVar1 when no faction key is given. For example, "undead,Orc" becomes
        // {"UNDEAD", "ORC"}, with any spaces kept as typed because the parts are not trimmed.
        String factions = mlc.getString(new String[] { "faction", "f" }, dataVar1);
        if (factions == null) return;

        final String[] split = factions.split(",");
        for (final String s : split) faction.add(s.toUpperCase());
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        // safeSpeed is passed before speed. The outer lambda looks up this mob's ActiveMob once
        // per call and returns a test that captures it. If that lookup throws, the returned test
        // rejects every candidate.
        return new AsyncAvoidEntityGoal(PathfinderHolder.getNMSEntity(entity), distance, safeSpeed, speed, () -> {
            ActiveMob am;
            try {
                am = getPlugin().getMobManager().getMythicMobInstance(getEntity());
            } catch (Exception e) {
                e.printStackTrace();
                return p -> false;
            }

            return p -> {
                try {
                    final AbstractEntity target = BukkitAdapter.adapt(p.getBukkitEntity());
                    // Without an ActiveMob for this entity, no candidate matches.
                    if (am == null) return false;
                    if (target.isPlayer()) {
                        for (String faction : faction) {
                            if (getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), faction)) return true;
                        }
                        return false;
                    }

                    // A non-player matches only when it is a registered active mob with a faction.
                    // The comparison ignores case because both sides are uppercased.
                    final Optional<ActiveMob> maybeTargetAM = getPlugin().getMobManager().getActiveMob(target.getUniqueId());
                    if (!maybeTargetAM.isPresent()) return false;
                    final ActiveMob targetAM = maybeTargetAM.get();
                    if (!targetAM.hasFaction()) return false;
                    final String faction = targetAM.getFaction().toUpperCase();
                    return this.faction.contains(faction);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return false;
                }
            };
        });
    }
}
