/*
 * Adds a targeting goal that makes a creature pick nearby living entities outside its own faction.
 * create() builds an AsyncNearestAttackableTargetGoal over LivingEntity candidates and gives it a
 * supplier. Each call of that supplier looks up this entity's ActiveMob once and returns a
 * predicate that captures the mob and judges each candidate. A mob with no faction accepts every
 * candidate that is not a ModelEngine sub-hitbox.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_1.ai.PathfinderHolder;
import io.lumine.mythic.core.volatilecode.v26_1.ai.pathfinding.AsyncNearestAttackableTargetGoal;

import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

@MythicAIGoal(
        name = "nearestOtherFaction",
        aliases = "otherFaction",
        description = "Target a nearby entity that is in a different faction")
public class OtherFactionGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    public OtherFactionGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    @Override
    public boolean isValid() {
        // The goal is only offered when the wrapped entity is a creature.
        return entity.isCreature();
    }

    @Override
    public Goal create() {
        return new AsyncNearestAttackableTargetGoal<>(PathfinderHolder.getNMSEntity(entity), LivingEntity.class, 0, true, false, () -> {
            ActiveMob mob;
            try {
                // If this lookup throws, the returned predicate rejects every candidate, so the
                // goal finds no target instead of failing.
                mob = getPlugin().getMobManager().getMythicMobInstance(getEntity());
            } catch (Exception e) {
                e.printStackTrace();
                return (entity, t) -> false;
            }

            // Inside the predicate, entity is the candidate being judged and shadows the
            // wrapped-entity field.
            return (entity, t) -> {
                try {

                    AbstractEntity target = BukkitAdapter.adapt(entity.getBukkitEntity());

                    // Sub-hitboxes registered with ModelEngine are rejected before any faction
                    // check is made.
                    if (getPlugin().getCompatibility().getModelEngine().isPresent() && getPlugin().getCompatibility().getModelEngine().get().isSubHitbox(target.getUniqueId())) {
                        return false;
                    }

                    // A null mob or a mob without a faction accepts every candidate that reaches
                    // this point.
                    if (mob == null || !mob.hasFaction()) {
                        return true;
                    }

                    if (target.isPlayer()) {
                        // A player is a target unless the faction provider reports them in this
                        // mob's faction.
                        return !getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), mob.getFaction());
                    } else {
                        Optional<ActiveMob> maybeTargetAM = getPlugin().getMobManager().getActiveMob(target.getUniqueId());
                        if (!maybeTargetAM.isPresent()) {
                            return true;
                        }

                        ActiveMob targetAM = maybeTargetAM.get();
                        if (!targetAM.hasFaction()) {
                            return true;
                        }

                        // Factions are compared with equals and no case folding, so a mob in Red
                        // accepts a target in red.
                        return !mob.getFaction().equals(targetAM.getFaction());
                    }
                } catch (Exception e) {
                    // Any exception while judging a candidate rejects that candidate.
                    e.printStackTrace();
                    return false;
                }
            };
        });
    }
}
