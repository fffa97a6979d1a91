package io.lumine.mythic.api.volatilecode.handlers;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.mobs.MobEars;
import io.lumine.mythic.core.mobs.ActiveMob;

import java.util.List;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;

/**
 * Version-specific AI: custom goals and navigation. The defaults use what the Bukkit API offers,
 * or do nothing.
 */
public interface VolatileAIHandler {

    /**
     * Adds the goals named in aiMods to the entity's movement goals.
     */
    void addPathfinderGoals(LivingEntity entity, List<String> aiMods);

    /**
     * Adds the goals named in aiMods to the entity's target selection.
     */
    void addTargetGoals(LivingEntity entity, List<String> aiMods);

    /**
     * The hearing of the mob; none (null) where the server offers no vibrations.
     */
    default MobEars createEars(ActiveMob activeMob) {
        return null;
    }

    /**
     * Walks the entity toward the destination. Without server internals there is no pathfinder
     * to drive, so the default only turns the entity to face the destination.
     */
    default void navigateToLocation(AbstractEntity entity, AbstractLocation destination, double speedModifier) {
        // A null entity or destination does nothing.
        if (entity == null || destination == null) {
            return;
        }
        // speedModifier has no effect in the default, since nothing walks.
        entity.lookAt(destination);
    }

    /**
     * Stops the entity's current path; the default clears a mob's target.
     */
    default void clearPath(AbstractEntity entity) {
        if (entity != null && entity.getBukkitEntity() instanceof Mob mob) {
            // Only mobs have a target; other entities are left as they are.
            mob.setTarget(null);
        }
    }

    /**
     * Puts the entity's goals back to those of its type; the default switches its AI off and on.
     */
    default void resetAI(AbstractEntity entity) {
        if (entity != null && entity.getBukkitEntity() instanceof LivingEntity living) {
            // Off and then on, so the entity always ends with AI enabled, even if it was off
            // before.
            living.setAI(false);
            living.setAI(true);
        }
    }

    /**
     * Does nothing by default, like the other pathfinding settings that follow.
     */
    default void setNavigationController(AbstractEntity entity, String type) {
    }

    default void enableAsyncPathfinding(AbstractEntity entity) {
    }

    default void shutdownAsyncPathfinding() {
    }

    default void setPathfindingMalus(AbstractEntity entity, String malus, float value) {
    }
}
