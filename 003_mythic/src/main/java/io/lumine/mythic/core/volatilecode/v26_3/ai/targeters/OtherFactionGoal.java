/*
 * Makes a creature target the nearest living entity outside its own faction, using the
 * asynchronous nearest-target goal with a filter built here. The supplier looks up the mob's
 * ActiveMob once and returns a predicate that captures it. The predicate checks each candidate in
 * turn: ModelEngine sub-hitboxes are rejected, a factionless mob accepts anything, players are
 * checked through the faction provider, and other Mythic mobs are compared by faction.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_3.ai.PathfinderHolder;
import io.lumine.mythic.core.volatilecode.v26_3.ai.pathfinding.AsyncNearestAttackableTargetGoal;

import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

@MythicAIGoal(name = "nearestOtherFaction", aliases = {"otherFaction" }, description = "Target a nearby entity that is in a different faction")
public class OtherFactionGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    public OtherFactionGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    @Override
    public boolean isValid() {
        return this.entity.isCreature();
    }

    @Override
    public Goal create() {
        // The ActiveMob is resolved once, when the supplier runs, and every later candidate test
        // reuses that captured result.
        return new AsyncNearestAttackableTargetGoal<>(PathfinderHolder.getNMSEntity(entity), LivingEntity.class, 0, true, false, () -> {
            ActiveMob mob;
            try {
                mob = this.getPlugin().getMobManager().getMythicMobInstance(getEntity());
            } catch (Exception exception) {
                exception.printStackTrace();
                // If the lookup throws, the predicate rejects every candidate, so the goal never
                // picks a target.
                return (targetEntity, serverLevel) -> false;
            }
            return (targetEntity, serverLevel) -> {
                try {
                    final AbstractEntity target = BukkitAdapter.adapt(targetEntity.getBukkitEntity());

                    // own hitboxes
                    if (getPlugin().getCompatibility().getModelEngine().isPresent()) {
                        if (getPlugin().getCompatibility().getModelEngine().get().isSubHitbox(target.getUniqueId())) return false;
                    }

                    // Without an ActiveMob or a faction, any candidate that passed the sub-hitbox
                    // check is accepted.
                    if (mob == null || !mob.hasFaction()) return true;

                    if (target.isPlayer()) {
                        return !this.getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), mob.getFaction());
                    }

                    Optional<ActiveMob> maybeTargetAM = this.getPlugin().getMobManager().getActiveMob(target.getUniqueId());
                    // Entities that are neither players nor active Mythic mobs, and Mythic mobs
                    // with no faction, count as a different faction.
                    if (!maybeTargetAM.isPresent()) return true;

                    ActiveMob targetAM = maybeTargetAM.get();
                    if (!targetAM.hasFaction()) return true;

                    return !mob.getFaction().equals(targetAM.getFaction());
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // A failure while testing one candidate rejects only that candidate.
                    return false;
                }
            };
        });
    }
}
