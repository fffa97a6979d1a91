/*
 * Gives a Mythic mob's AI a goal that targets the nearest monster-class entity belonging to one of
 * a configured set of factions. The configured names are uppercased into a set when the goal is
 * built. isValid allows the goal on creatures only. create passes EntityMonster as the candidate
 * class to a Minecraft nearest-target goal and adds a predicate that compares each candidate's
 * faction with the set.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.targeters;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R4.ai.PathfinderHolder;

import java.util.Optional;
import java.util.Set;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalNearestAttackableTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;
import net.minecraft.world.entity.monster.EntityMonster;

@MythicAIGoal(name = "nearestSpecificFactionMonsters", aliases = {"specificFactionMonsters"}, description = "Target a nearby monster that is in a specific faction")
public class SpecificFactionMonstersGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    // Holds the uppercase faction names. If the line gives no faction value, the set stays empty
    // and no candidate passes the predicate.
    private Set<String> faction = Sets.newHashSet();

    public SpecificFactionMonstersGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        // The value comes from the "faction" or "f" key, falling back to dataVar1 as kept by the
        // superclass.
        String factions = mlc.getString(new String[]{"faction", "f"}, dataVar1);
        if (factions == null) {
            return;
        }
        // Splitting is on commas with uppercasing only. For example, "Undead,Orcs" yields UNDEAD
        // and ORCS, but a space after a comma stays part of the next name.
        String[] split = factions.split(",");
        for (String s : split) {
            faction.add(s.toUpperCase());
        }
    }

    @Override
    public boolean isValid() {
        return this.entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        // The EntityMonster class restricts which entities the Minecraft goal offers to the
        // predicate below.
        return new PathfinderGoalNearestAttackableTarget(PathfinderHolder.getNMSEntity(this.entity),
                EntityMonster.class, 0, true, false,
                (PathfinderTargetCondition.a)(targetEntity, serverLevel) -> {
                    try {
                        ActiveMob mob = getPlugin().getMobManager().getMythicMobInstance(getEntity());
                        AbstractEntity target = BukkitAdapter.adapt(targetEntity.getBukkitEntity());
                        // The goal accepts no candidate while its own entity is not a known Mythic
                        // mob instance.
                        if (mob == null) {
                            return false;
                        }
                        // For players, the predicate asks the faction provider about each
                        // configured name in turn and stops at the first match.
                        if (target.isPlayer()) {
                            for (String faction : faction) {
                                if (getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), faction)) {
                                    return true;
                                }
                            }
                            return false;
                        } else {
                            // Other candidates pass only if they are active Mythic mobs with a
                            // faction whose uppercase form is in the set.
                            Optional<ActiveMob> maybeTargetAM = getPlugin().getMobManager().getActiveMob(target.getUniqueId());
                            if (!maybeTargetAM.isPresent()) {
                                return false;
                            }
                            ActiveMob targetAM = maybeTargetAM.get();
                            if (!targetAM.hasFaction()) {
                                return false;
                            }
                            String faction = targetAM.getFaction().toUpperCase();
                            return this.faction.contains(faction);
                        }
                    } catch (Exception ex) {
                        // Errors are printed rather than thrown, and the candidate then falls
                        // through to the rejecting return below.
                        ex.printStackTrace();
                    }
                    return false;
                });
    }
}
