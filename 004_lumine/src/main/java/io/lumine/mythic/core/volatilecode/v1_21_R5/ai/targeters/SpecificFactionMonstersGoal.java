/*
 * Gives a mob a nearest-target goal limited to EntityMonster candidates whose faction is in a
 * configured set. Faction names come comma-separated from the "faction" or "f" option, or from
 * dataVar1, and are stored uppercased. The predicate passed to the vanilla goal accepts a
 * candidate in two cases. Players pass if the faction provider puts them in any listed faction.
 * Other candidates pass if they are active mobs whose uppercased faction is listed. The goal
 * applies only when the entity is a creature.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.targeters;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R5.ai.PathfinderHolder;

import java.util.Iterator;
import java.util.Optional;
import java.util.Set;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalNearestAttackableTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;
import net.minecraft.world.entity.monster.EntityMonster;

@MythicAIGoal(
        name = "nearestSpecificFactionMonsters",
        aliases = "specificFactionMonsters",
        description = "Target a nearby monster that is in a specific faction"
)
public class SpecificFactionMonstersGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    /**
     * Uppercased faction names such as {"UNDEAD", "ORCS"} from "undead,Orcs"; if it is empty,
     * every candidate is rejected.
     */
    private Set<String> faction;

    public SpecificFactionMonstersGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        faction = Sets.newHashSet();
        String factions = mlc.getString(new String[]{"faction", "f"}, this.dataVar1);
        if (factions == null) {
            return;
        }
        String[] split = factions.split(",");
        for (String s : split) faction.add(s.toUpperCase());
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        return new PathfinderGoalNearestAttackableTarget<>(PathfinderHolder.getNMSEntity(this.entity), EntityMonster.class, 0, true, false, (PathfinderTargetCondition.a) (targetEntity, serverLevel) -> {
            try {
                // Without an active mob instance for the owner, the goal never selects anything.
                ActiveMob mob = this.getPlugin().getMobManager().getMythicMobInstance(this.getEntity());
                AbstractEntity target = BukkitAdapter.adapt(targetEntity.getBukkitEntity());
                if (mob == null) {
                    return false;
                }
                if (target.isPlayer()) {
                    // Players pass as soon as one listed faction reports membership, so membership
                    // order does not matter; they fail when the set runs out.
                    Iterator iterator = faction.iterator();
                    String faction;
                    do {
                        if (!iterator.hasNext()) {
                            return false;
                        }
                        faction = (String)iterator.next();
                    } while(!getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), faction));
                    return true;
                } else {
                    // Non-player monsters must be tracked active mobs with a faction; untracked or
                    // faction-less ones are skipped.
                    Optional<ActiveMob> maybeTargetAM = getPlugin().getMobManager().getActiveMob(target.getUniqueId());
                    if (!maybeTargetAM.isPresent()) return false;
                    ActiveMob targetAM = maybeTargetAM.get();
                    if (!targetAM.hasFaction()) return false;
                    // Uppercasing keeps the lookup consistent with the uppercased set, so config
                    // case and mob faction case need not match.
                    String faction = targetAM.getFaction().toUpperCase();
                    return this.faction.contains(faction);
                }
            } catch (Exception ex) {
                // Exceptions are printed rather than propagated into the goal, and control falls
                // through to reject the candidate.
                ex.printStackTrace();
            }
            return false;
        });
    }
}
