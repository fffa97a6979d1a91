/*
 * Makes a creature mob run from nearby living entities that belong to any faction in a configured
 * list. The constructor reads the flee distance, two speeds and a comma-separated faction list.
 * create builds a vanilla avoid-target goal with a predicate that judges each candidate. Players
 * are checked through the faction provider, and other entities through the faction of their active
 * mob.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;

import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalAvoidTarget;

@MythicAIGoal(name = "fleeFaction", aliases = "runFromFaction", description = "Runs away from nearby entities that is in a specific faction")
public class FleeFactionGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    protected float distance;
    protected double speed;
    protected double safeSpeed;
    /**
     * Case-insensitive ordering makes both add and contains ignore case. So "Undead" and "undead"
     * collapse into one entry and match each other.
     */
    private Set<String> faction = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    public FleeFactionGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        distance = mlc.getFloat(new String[]{"distance", "d"}, 16.0f);
        speed = mlc.getDouble(new String[]{"speed", "s"}, 1.2f);
        safeSpeed = mlc.getDouble(new String[]{"safespeed", "ss"}, 1.0f);

        // Falls back to dataVar1 when no faction key is given. If both are absent the set stays
        // empty, and the predicate then rejects every target, so the mob never flees.
        final String factions = mlc.getString(new String[]{"faction", "f"}, dataVar1);
        if (factions == null) {
            return;
        }

        // Example: "orcs, Goblins" yields the entries "orcs" and "Goblins" after trimming.
        for (String factionName : factions.split(",")) {
            this.faction.add(factionName.trim());
        }
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        // The mob is looked up once when the goal is created, not for each candidate. A null
        // result makes the predicate reject every target.
        final ActiveMob cachedMob = getPlugin().getMobManager().getMythicMobInstance(getEntity());

        return new PathfinderGoalAvoidTarget<>(PathfinderHolder.getNMSEntity(entity), EntityLiving.class, distance, safeSpeed, speed, targetEntity -> {
            try {
                if (cachedMob == null) {
                    return false;
                }

                final AbstractEntity target = BukkitAdapter.adapt(((EntityLiving) targetEntity).getBukkitEntity());
                // For players, factions are tested one at a time through the provider, and the
                // first match returns true.
                if (target.isPlayer()) {
                    for (String faction : this.faction) {
                        if (!getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), faction))
                            continue;
                        return true;
                    }
                    return false;
                }

                final Optional<ActiveMob> maybeTargetAM = getPlugin().getMobManager().getActiveMob(target.getUniqueId());
                if (!maybeTargetAM.isPresent()) {
                    return false;
                }

                final ActiveMob targetAM = maybeTargetAM.get();
                if (targetAM.hasFaction()) {
                    // A non-player target counts only if it is an active mob with a faction that
                    // the set contains.
                    return this.faction.contains(targetAM.getFaction());
                }

                return false;
            } catch (Exception e) {
                return false;
            }
        });
    }
}
