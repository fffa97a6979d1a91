// Stand-in for the server API (org.bukkit.attribute.Attribute): the attributes of living things, each with
// its default base value.
package org.bukkit.attribute;

import java.util.Locale;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/**
 * A Java enum in this stub, while current Bukkit makes Attribute an interface whose values come
 * from the server's registry.
 */
public enum Attribute implements Keyed {
    MAX_HEALTH(20),
    FOLLOW_RANGE(32),
    KNOCKBACK_RESISTANCE(0),
    MOVEMENT_SPEED(0.7),
    FLYING_SPEED(0.4),
    ATTACK_DAMAGE(2),
    ATTACK_KNOCKBACK(0),
    ATTACK_SPEED(4),
    ARMOR(0),
    ARMOR_TOUGHNESS(0),
    FALL_DAMAGE_MULTIPLIER(1),
    LUCK(0),
    MAX_ABSORPTION(0),
    SAFE_FALL_DISTANCE(3),
    SCALE(1),
    STEP_HEIGHT(0.6),
    GRAVITY(0.08),
    JUMP_STRENGTH(0.42),
    BURNING_TIME(1),
    CAMERA_DISTANCE(4),
    EXPLOSION_KNOCKBACK_RESISTANCE(0),
    MOVEMENT_EFFICIENCY(0),
    OXYGEN_BONUS(0),
    WATER_MOVEMENT_EFFICIENCY(0),
    TEMPT_RANGE(10),
    BLOCK_INTERACTION_RANGE(4.5),
    ENTITY_INTERACTION_RANGE(3),
    BLOCK_BREAK_SPEED(1),
    MINING_EFFICIENCY(0),
    SNEAKING_SPEED(0.3),
    SUBMERGED_MINING_SPEED(0.2),
    SWEEPING_DAMAGE_RATIO(0),
    SPAWN_REINFORCEMENTS(0),
    WAYPOINT_TRANSMIT_RANGE(0),
    WAYPOINT_RECEIVE_RANGE(0);

    private final double defaultValue;
    private final NamespacedKey key;

    Attribute(double defaultValue) {
        this.defaultValue = defaultValue;
        this.key = NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public String getTranslationKey() {
        return "attribute.name." + key.getKey();
    }
}
