/*
 * Supplies a creature-only goal that targets the nearest living entity belonging to one of the
 * configured factions. The constructor reads a comma-separated faction list and uppercases each
 * entry. create() passes a predicate to the nearest-target goal that checks players through the
 * faction provider and other entities through their active-mob faction.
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

@MythicAIGoal(
        name = "nearestSpecificFaction",
        aliases = "specificFaction",
        description = "Target a nearby entity that is in a specific faction")
public class SpecificFactionGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    /**
     * Holds the uppercased faction names; it stays empty when no option or default is given, and
     * then the predicate matches nothing.
     */
    private Set<String> faction = Sets.newHashSet();

    public SpecificFactionGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        // Reads "faction" or "f", falling back to dataVar1. Example: "orc,Goblin" becomes {"ORC",
        // "GOBLIN"}; the split is on commas only, and duplicates collapse in the set.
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
        return new PathfinderGoalNearestAttackableTarget(PathfinderHolder.getNMSEntity(entity), EntityLiving.class, 0, true, false, (PathfinderTargetCondition.a) (EntityLiving targetEntity, WorldServer serverLevel) -> {
            try {
                // The mob is resolved on every evaluation; if the goal's own entity is not an
                // active mob, no candidate passes.
                var mob = getPlugin().getMobManager().getMythicMobInstance(getEntity());
                var target = BukkitAdapter.adapt(targetEntity.getBukkitEntity());

                if (mob == null)
                    return false;

                if (target.isPlayer()) {
                    // A player matches on the first configured faction the provider accepts; each
                    // name is passed in uppercase.
                    for (var faction : SpecificFactionGoal.this.faction) {
                        if (getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), faction))
                            return true;
                    }

                    return false;
                } else {
                    // A non-player must be an active mob with a faction. Its faction is uppercased
                    // before the lookup, so "orc" matches a configured "Orc".
                    var maybeTargetAM = getPlugin().getMobManager().getActiveMob(target.getUniqueId());
                    if (maybeTargetAM.isEmpty())
                        return false;

                    var targetAM = maybeTargetAM.get();
                    if (!targetAM.hasFaction())
                        return false;

                    var faction = targetAM.getFaction().toUpperCase();
                    return SpecificFactionGoal.this.faction.contains(faction);
                }
            } catch (Exception ex) {
                // Any exception is printed, and the candidate is then rejected by the return
                // below.
                ex.printStackTrace();
            }

            return false;
        });
    }
}
