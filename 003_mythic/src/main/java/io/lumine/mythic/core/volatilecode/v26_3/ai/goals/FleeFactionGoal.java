/*
 * Makes a creature flee from players and Mythic mobs whose faction is on a configured list. The
 * constructor reads the flee distance, two speeds and a comma-separated faction list. create()
 * hands these to AsyncAvoidEntityGoal together with a supplier. Each call of that supplier looks
 * up this mob's ActiveMob and returns the test that decides which nearby entities count as
 * threats.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.goals;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_3.ai.PathfinderHolder;
import io.lumine.mythic.core.volatilecode.v26_3.ai.pathfinding.AsyncAvoidEntityGoal;

import java.util.Set;

import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Run from players and mobs that are in one of the given factions
 */
@MythicAIGoal(name = "fleeFaction",
        aliases = "runFromFaction",
        description = "Runs away from nearby entities that is in a specific faction")
public class FleeFactionGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    // The distance to stand from target
    protected float distance;

    // Speed settings
    protected double speed;
    protected double safeSpeed;

    /**
     * Holds upper-cased faction names. It stays empty when neither the faction option nor dataVar1
     * gives a value, and then no target ever matches.
     */
    private Set<String> faction = Sets.newHashSet();

    public FleeFactionGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        this.distance = mlc.getFloat(new String[]{"distance", "d"}, 16f);
        this.speed = mlc.getDouble(new String[]{"speed", "s"}, 1.2F);
        this.safeSpeed = mlc.getDouble(new String[]{"safespeed", "ss"}, 1.0F);
        // Falls back to dataVar1 when neither key is set. "a,b" becomes {A, B}, but spaces are
        // kept, so "a, b" stores " B".
        var factions = mlc.getString(new String[]{"faction", "f"}, dataVar1);
        if(factions == null)
            return;
        var split = factions.split(",");
        for( var s : split) {
            faction.add(s.toUpperCase());
        }
    }


    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public Goal create() {
        // The supplier resolves the ActiveMob once per call. If that lookup throws, the returned
        // test rejects every target.
        return new AsyncAvoidEntityGoal(PathfinderHolder.getNMSEntity(entity), distance, safeSpeed, speed, () -> {
            ActiveMob am;
            try {
                am = getPlugin().getMobManager().getMythicMobInstance(getEntity());
            } catch (Exception e) {
                e.printStackTrace();
                return targetEntity -> false;
            }
            final ActiveMob finalAM = am;
            return targetEntity -> {
                try {
                    var target = BukkitAdapter.adapt(targetEntity.getBukkitEntity());
                    // With no ActiveMob for this entity, every target is rejected.
                    if(finalAM == null)
                        return false;
                    if (target.isPlayer()) {
                        // The loop variable shadows the field. A player matches as soon as the
                        // faction provider reports membership in any one listed faction.
                        for (String faction : faction) {
                            if (getPlugin().getPlayerManager().getFactionProvider().isInFaction(
                                    target.asPlayer(), faction)) {
                                return true;
                            }
                        }
                        return false;
                    }
                    var maybeTargetAM = getPlugin().getMobManager().getActiveMob(target.getUniqueId());
                    if (maybeTargetAM.isEmpty())
                        return false;
                    var targetAM = maybeTargetAM.get();
                    if (!targetAM.hasFaction())
                        return false;
                    var faction = targetAM.getFaction().toUpperCase();
                    // The local variable shadows the field, so the field is reached through
                    // this.faction. Both sides are upper-cased, so the match ignores case.
                    return this.faction.contains(faction);
                }
                catch (Exception e)
                {
                    // Any failure while testing a target is printed and counts as no match, so one
                    // bad target does not end the test for others.
                    e.printStackTrace();
                    return false;
                }

            };

        });
    }
}
