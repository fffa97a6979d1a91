package io.lumine.mythic.api.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.AbstractSkill;
import io.lumine.mythic.core.skills.stats.StatRegistry;

import java.util.Collection;
import java.util.Collections;

/**
 * Whatever casts a skill: an active mob, a player's profile, or a plain entity. Only the entity
 * is required; the rest has neutral defaults for casters that do not track it.
 */
public interface SkillCaster {

    AbstractEntity getEntity();

    default AbstractLocation getLocation() {
        return this.getEntity().getLocation();
    }

    /**
     * Neutral defaults: level and power 1, no cooldowns, no children. The setters here do nothing,
     * so values set on such a caster are dropped.
     */
    default double getLevel() {
        return 1;
    }

    default float getPower() {
        return 1F;
    }

    default boolean isUsingDamageSkill() {
        return false;
    }

    default void setUsingDamageSkill(boolean using) {
    }

    default int getGlobalCooldown() {
        return 0;
    }

    default void setGlobalCooldown(int ticks) {
    }

    default Collection<AbstractEntity> getChildren() {
        // An immutable empty list; children are added through addChild, never through this
        // collection.
        return Collections.emptyList();
    }

    default void addChild(AbstractEntity entity) {
    }

    default void removeChild(AbstractEntity entity) {
    }

    /**
     * The stats of the caster's entity, if it has any.
     */
    default StatRegistry getStatRegistry() {
        // Null, not an empty Optional, when the entity has no stats.
        return MythicBukkit.inst().getStatManager().getStatRegistry(this.getEntity()).orElse(null);
    }

    default void setSkillCooldownMillis(AbstractSkill skill, double milliseconds) {
    }

    default double getSkillCooldownRemainingMillis(AbstractSkill skill) {
        return 0;
    }

    default boolean isSkillOnCooldown(AbstractSkill skill) {
        return false;
    }

    default void setSkillCooldown(AbstractSkill skill, double seconds) {
        // Seconds to milliseconds: 2.5 s is stored as 2500 ms.
        this.setSkillCooldownMillis(skill, seconds * 1000D);
    }

    default double getSkillCooldown(AbstractSkill skill) {
        // Remaining milliseconds back to seconds: 750 ms reads as 0.75.
        return this.getSkillCooldownRemainingMillis(skill) / 1000D;
    }
}
