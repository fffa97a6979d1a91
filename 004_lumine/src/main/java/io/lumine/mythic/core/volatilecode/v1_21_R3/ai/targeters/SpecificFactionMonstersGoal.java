/*
 * Supplies a creature-only goal that targets the nearest EntityMonster belonging to one of the
 * configured factions. The constructor reads the faction list from config into an uppercased set.
 * create() gives the nearest-target goal a predicate that matches players through the faction
 * provider and mobs through their active-mob faction. It matches SpecificFactionGoal except that
 * the candidate class is EntityMonster.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.targeters;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R3.ai.PathfinderHolder;

import java.util.Set;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalNearestAttackableTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;
import net.minecraft.world.entity.monster.EntityMonster;

@MythicAIGoal(
        name = "nearestSpecificFactionMonsters",
        aliases = "specificFactionMonsters",
        description = "Target a nearby monster that is in a specific faction")
public class SpecificFactionMonstersGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    /**
     * Uppercased faction names. If it is empty, every branch of the predicate returns false.
     */
    private Set<String> faction = Sets.newHashSet();

    public SpecificFactionMonstersGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        // The option keys are "faction" and "f", with dataVar1 as the default. Example:
        // "Undead,orc" becomes {"UNDEAD", "ORC"}; entries are split on commas without further
        // changes.
        var factions = mlc.getString(new String[] { "faction", "f" }, dataVar1);
        if (factions == null)
            return;

        var split = factions.split(",");
        for (var s : split)
            this.faction.add(s.toUpperCase());
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        // The second argument restricts candidates to EntityMonster, and the lambda then filters
        // them further by faction.
        return new PathfinderGoalNearestAttackableTarget(PathfinderHolder.getNMSEntity(entity), EntityMonster.class, 0, true, false, (PathfinderTargetCondition.a) (EntityLiving targetEntity, WorldServer serverLevel) -> {
            try {
                // Looked up on each call; a missing active mob for this entity rejects every
                // candidate.
                var mob = getPlugin().getMobManager().getMythicMobInstance(getEntity());
                var target = BukkitAdapter.adapt(targetEntity.getBukkitEntity());

                if (mob == null)
                    return false;

                if (target.isPlayer()) {
                    // Accepts on the first configured faction that the provider reports for the
                    // player, and rejects when none of them match.
                    for (var faction : SpecificFactionMonstersGoal.this.faction) {
                        if (getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), faction))
                            return true;
                    }

                    return false;
                } else {
                    // A candidate unknown to the mob manager, or one without a faction, is
                    // rejected. Otherwise its uppercased faction must be in the set, so the
                    // comparison ignores case.
                    var maybeTargetAM = getPlugin().getMobManager().getActiveMob(target.getUniqueId());
                    if (maybeTargetAM.isEmpty())
                        return false;

                    var targetAM = maybeTargetAM.get();
                    if (!targetAM.hasFaction())
                        return false;

                    var faction = targetAM.getFaction().toUpperCase();
                    return SpecificFactionMonstersGoal.this.faction.contains(faction);
                }
            } catch (Exception ex) {
                // Exceptions are only printed; control falls through to the final return, which
                // rejects the candidate.
                ex.printStackTrace();
            }

            return false;
        });
    }
}
