/*
 * Makes a creature run away from nearby entities that belong to any of a configured set of
 * factions. The constructor reads the distance, the two speeds and a comma-separated faction list,
 * which it stores uppercased. create() passes these values and a supplier to AsyncAvoidEntityGoal.
 * The supplier looks up this mob's ActiveMob and returns a predicate that tests a candidate: for a
 * player it asks the faction provider, and for any other entity it compares the ActiveMob faction.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.goals;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.pathfinding.AsyncAvoidEntityGoal;

import java.util.Optional;
import java.util.Set;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@MythicAIGoal(
        name = "fleeFaction",
        aliases = "runFromFaction",
        description = "Runs away from nearby entities that is in a specific faction")
public class FleeFactionGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    protected float distance;
    protected double speed;
    protected double safeSpeed;
    /**
     * The set holds uppercased faction names. If it is empty, the predicate matches nothing.
     */
    private Set<String> faction = Sets.newHashSet();

    public FleeFactionGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        // The defaults are distance 16 and safe speed 1.0.
        this.distance = mlc.getFloat(new String[] {"distance", "d"}, 16);
        this.speed = mlc.getDouble(new String[] {"speed", "s"}, 1.2000000476837158D);
        this.safeSpeed = mlc.getDouble(new String[] {"safespeed", "ss"}, 1D);

        // Falls back to dataVar1. If that is null too, the constructor returns early and leaves
        // the faction set empty.
        String factions = mlc.getString(new String[] {"faction", "f"}, dataVar1);
        if (factions == null)
            return;
        // Entries are split on commas and uppercased but not trimmed. For example, "undead,Orc"
        // gives {"UNDEAD", "ORC"}, whereas "undead, Orc" keeps a leading space in " ORC".
        for (String s : factions.split(","))
            faction.add(s.toUpperCase());
    }

    @Override
    public boolean isValid() {
        return this.entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        // The arguments are passed as distance, safeSpeed, then speed. The predicate is only
        // produced when the supplier is called.
        return new AsyncAvoidEntityGoal<>(PathfinderHolder.getNMSEntity(this.entity), this.distance, this.safeSpeed, this.speed, () -> {
            ActiveMob am;
            // The lookup runs once per supplier call, and the returned predicate reuses its result
            // for every candidate.
            try {
                am = this.getPlugin().getMobManager().getMythicMobInstance(this.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
                // If the lookup throws, the predicate matches no entity.
                return (targetEntity) -> false;
            }
            return (targetEntity) -> {
                try {
                    AbstractEntity target = BukkitAdapter.adapt((org.bukkit.entity.Entity) targetEntity.getBukkitEntity());
                    // A mob with no ActiveMob instance flees from nothing.
                    if (am == null) {
                        return false;
                    }

                    // A player matches if the faction provider reports membership in any listed
                    // name. The names are passed uppercased.
                    if (target.isPlayer()) {
                        for (String faction : this.faction)
                            if (this.getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), faction))
                                return true;
                        return false;
                    }

                    // A non-player with no ActiveMob record, or one whose ActiveMob has no
                    // faction, never matches.
                    Optional<ActiveMob> maybeTargetAM = this.getPlugin().getMobManager().getActiveMob(target.getUniqueId());
                    if (!maybeTargetAM.isPresent()) {
                        return false;
                    }
                    ActiveMob targetAM = maybeTargetAM.get();
                    if (!targetAM.hasFaction()) {
                        return false;
                    } else {
                        // The mob's faction is uppercased so the comparison ignores case. For
                        // example, "Orc" matches the stored "ORC".
                        String faction = targetAM.getFaction().toUpperCase();
                        return this.faction.contains(faction);
                    }
                } catch (Exception e) {
                    // Any failure while testing a candidate is logged and counted as no match, so
                    // that entity is not fled from.
                    e.printStackTrace();
                    return false;
                }
            };
        });
    }

}
