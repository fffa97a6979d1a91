package io.lumine.mythic.api.skills.stats;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.skills.stats.StatType;

import java.util.Locale;
import java.util.Optional;

/**
 * Holds the stat types and finds the stat registry of an entity.
 */
public interface StatManager {

    Optional<StatType> getStat(String statName);

    Optional<StatRegistry> getStatRegistry(AbstractEntity entity);

    /**
     * Turns the old attribute names of mob configs (Health, Damage, MovementSpeed, ...) into the
     * keys of the stats that replaced them; other names are only upper-cased.
     */
    static String translateLegacyStatAliases(String name) {
        if (name == null) {
            // Null stays null.
            return null;
        }
        // Spaces and dashes become underscores first, so "Movement Speed", "movement-speed" and
        // "MovementSpeed" all end as MOVEMENT_SPEED.
        final String key = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
        return switch (key) {
            case "DAMAGE", "ATTACKDAMAGE" -> "ATTACK_DAMAGE";
            case "ATTACKSPEED" -> "ATTACK_SPEED";
            case "MAXHEALTH", "MAX_HEALTH", "HP" -> "HEALTH";
            case "MOVEMENTSPEED", "SPEED" -> "MOVEMENT_SPEED";
            case "FLYINGSPEED" -> "FLYING_SPEED";
            case "FOLLOWRANGE" -> "FOLLOW_RANGE";
            case "KNOCKBACKRESISTANCE" -> "KNOCKBACK_RESISTANCE";
            case "ARMORTOUGHNESS", "TOUGHNESS" -> "ARMOR_TOUGHNESS";
            case "POWER" -> "POWER";
            // Any other name comes back normalized but is not checked against the known stat
            // types.
            default -> key;
        };
    }
}
