/*
 * Supplies a targeting AI goal that makes a creature mob pick the nearest living entity belonging
 * to one of a configured set of factions. The constructor fills the faction set once. create()
 * then wraps the vanilla nearest-attackable-target goal around a predicate that checks each
 * candidate. Players are checked through the player faction provider. Any other candidate must be
 * a tracked active mob whose uppercased faction is in the set.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.targeters;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R7.ai.PathfinderHolder;

import java.util.Optional;
import java.util.Set;

import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalNearestAttackableTarget;

@MythicAIGoal(
        name = "nearestSpecificFaction",
        aliases = {"specificFaction"},
        description = "Target a nearby entity that is in a specific faction"
)
public class SpecificFactionGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    // Holds uppercased faction names; if nothing is configured it stays empty and the predicate
    // never returns true.
    private Set<String> faction = Sets.newHashSet();

    public SpecificFactionGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        String factions = mlc.getString(new String[]{"faction", "f"}, dataVar1);

        // Null only when neither the "faction"/"f" option nor dataVar1 supplies a value.
        if (factions == null) return;

        String[] split = factions.split(",");
        for (String s : split) {
            this.faction.add(s.toUpperCase());
        }
    }

    @Override
    public boolean isValid() {
        // The goal is offered only for entities that report themselves as creatures.
        return this.entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        // The lambda is evaluated per candidate entity; returning true lets the vanilla goal
        // choose that entity as the target.
        return new PathfinderGoalNearestAttackableTarget<>(PathfinderHolder.getNMSEntity(entity), EntityLiving.class, 0, true, false, (targetEntity, serverLevel) -> {
            try {
                ActiveMob mob = getPlugin().getMobManager().getMythicMobInstance(getEntity());
                AbstractEntity target = BukkitAdapter.adapt(targetEntity.getBukkitEntity());

                // If the owner is not a registered mythic mob instance, every candidate is
                // rejected.
                if(mob == null) {
                    return false;
                }

                if (target.isPlayer()) {
                    for(String faction : this.faction) {
                        // The first configured faction the provider accepts for the player ends
                        // the loop with a match.
                        if (getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), faction)) {
                            return true;
                        }
                    }
                    return false;
                }
                Optional<ActiveMob> maybeTargetAM = getPlugin().getMobManager().getActiveMob(target.getUniqueId());
                // Non-player candidates count only when they are tracked active mobs.
                if (! maybeTargetAM.isPresent()) return false;

                ActiveMob targetAM = maybeTargetAM.get();

                if (!targetAM.hasFaction()) return false;

                String faction = targetAM.getFaction().toUpperCase();

                return this.faction.contains(faction);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        });
    }
}
