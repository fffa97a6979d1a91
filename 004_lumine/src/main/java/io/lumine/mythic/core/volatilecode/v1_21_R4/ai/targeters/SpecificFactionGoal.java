/*
 * Lets a Mythic mob's AI choose the nearest living entity whose faction is in a configured set.
 * The constructor turns the faction option into a set of uppercase names, and isValid limits the
 * goal to creatures. create builds a Minecraft nearest-target goal whose predicate checks each
 * candidate against that set: players are checked through the faction provider and other entities
 * through the mob manager.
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

import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalNearestAttackableTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;

@MythicAIGoal(name = "nearestSpecificFaction", aliases = {"specificFaction"}, description = "Target a nearby entity that is in a specific faction")
public class SpecificFactionGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    // Uppercase faction names from the config. The set stays empty when neither the option nor
    // dataVar1 is given, and then the predicate rejects every candidate.
    private Set<String> faction = Sets.newHashSet();

    public SpecificFactionGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        // The option is read under "faction" or "f", with dataVar1 from the superclass as the
        // fallback value.
        String factions = mlc.getString(new String[]{"faction", "f"}, dataVar1);
        if (factions == null) {
            return;
        }
        // Names are split on commas and uppercased but not trimmed, so "undead,Orcs" gives UNDEAD
        // and ORCS, while "undead, orcs" stores " ORCS" with its leading space.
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
        // The lambda is the candidate filter: only a candidate for which it returns true can
        // become this mob's target.
        return new PathfinderGoalNearestAttackableTarget(PathfinderHolder.getNMSEntity(this.entity),
                EntityLiving.class, 0, true, false,
                (PathfinderTargetCondition.a)(targetEntity, serverLevel) -> {
                    try {
                        ActiveMob mob = getPlugin().getMobManager().getMythicMobInstance(getEntity());
                        AbstractEntity target = BukkitAdapter.adapt(targetEntity.getBukkitEntity());
                        // Nothing is accepted unless this entity is itself a registered Mythic mob
                        // instance.
                        if (mob == null) {
                            return false;
                        }
                        // A player matches when the faction provider reports membership in any
                        // configured faction, and the first match returns true.
                        if (target.isPlayer()) {
                            for (String faction : faction) {
                                if (getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), faction)) {
                                    return true;
                                }
                            }
                            return false;
                        } else {
                            // A non-player qualifies only if it is an active Mythic mob that has a
                            // faction. Its faction is uppercased first, so a mob in "Orcs" matches
                            // a configured "orcs".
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
                        // Any exception during the check is printed, and the return below then
                        // rejects the candidate.
                        ex.printStackTrace();
                    }
                    return false;
                });
    }
}
