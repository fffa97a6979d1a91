/*
 * Supplies a targeting AI goal that makes a creature pick the nearest living entity belonging to
 * one of a configured set of factions. The constructor reads the faction list once into an
 * upper-cased set. isValid limits the goal to creatures. create wraps a vanilla
 * nearest-attackable-target goal whose filter lambda checks each candidate against that set.
 * Players are matched through the player manager's faction provider, and other entities match only
 * when they are active Mythic mobs with a faction of their own.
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

import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalNearestAttackableTarget;

@MythicAIGoal(name = "nearestSpecificFaction", aliases = "specificFaction", description = "Target a nearby entity that is in a specific faction")
public class SpecificFactionGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    /**
     * Upper-cased faction names read from the config. When neither the faction option nor dataVar1
     * gives a value, the set stays empty and the filter never accepts a target.
     */
    private Set<String> faction;

    public SpecificFactionGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        faction = Sets.newHashSet();

        // Takes "faction" or "f", falling back to dataVar1. The value is split on commas and each
        // part is upper-cased, so "Undead,elves" stores UNDEAD and ELVES.
        String factions = mlc.getString(new String[]{"faction", "f"}, dataVar1);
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
        return new PathfinderGoalNearestAttackableTarget<>(
                PathfinderHolder.getNMSEntity(entity),
                EntityLiving.class,
                0,
                true,
                false,
                (targetEntity, serverLevel) -> {
                    // Runs for each candidate the vanilla goal considers. Any exception is printed
                    // and the candidate is rejected instead of being thrown out of the filter.
                    try {
                        ActiveMob mob = getPlugin().getMobManager().getMythicMobInstance(getEntity());
                        AbstractEntity target = BukkitAdapter.adapt(targetEntity.getBukkitEntity());

                        // The owner must still be registered as a Mythic mob instance, otherwise
                        // nothing is accepted.
                        if (mob == null) return false;

                        if (target.isPlayer()) {
                            for (String faction : this.faction) {
                                // The upper-cased names are handed to the faction provider one at
                                // a time, and the first one that reports membership accepts the
                                // player.
                                if (getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), faction)) return true;
                            }

                            return false;
                        }

                        Optional<ActiveMob> maybeTargetAM = getPlugin().getMobManager().getActiveMob(target.getUniqueId());
                        if (!maybeTargetAM.isPresent()) {
                            // Return false if the target is not a MythicMob
                            return false;
                        }

                        ActiveMob targetAM = maybeTargetAM.get();
                        if (!targetAM.hasFaction())
                            return false;

                        String faction = targetAM.getFaction().toUpperCase();
                        // Both sides are upper-cased, so a target whose faction is "undead"
                        // matches a config of "Undead".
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
