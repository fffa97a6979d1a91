/*
 * Exposes a vanilla entity attribute as a stat type. The stat key comes from the attribute's
 * namespaced key, and a computed stat value is written straight into that attribute's base value
 * on the entity instead of being run at an execution point.
 */
package io.lumine.mythic.core.skills.stats.types;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.stats.StatExecution;
import io.lumine.mythic.core.skills.stats.AttributeMappedStat;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatType;

import java.util.Locale;

import lombok.Getter;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;

/**
 * Vanilla-backed {@link AttributeMappedStat}: a {@link StatType} keyed on a Bukkit {@link Attribute}
 * whose value is written onto the entity via {@code setAttributeBaseValue}.
 */
@Getter
public class VanillaAttributeStat extends StatType implements AttributeMappedStat {

    private final Attribute attribute;

    public VanillaAttributeStat(Attribute attribute) {
        // The attribute is cast to Keyed to read its namespaced key, and the stat key is the
        // uppercased last dot-separated segment of that key's path.
        super(statKey(((Keyed) attribute).getKey()));
        this.attribute = attribute;
    }

    /** {@code minecraft:generic.attack_speed} → {@code ATTACK_SPEED}. */
    public static String statKey(NamespacedKey attributeKey) {
        String path = attributeKey.getKey();
        return path.substring(path.lastIndexOf('.') + 1).toUpperCase(Locale.ROOT);
    }

    @Override
    public void initialize(StatExecutor manager) {
        super.initialize(manager);
        // This runs after super.initialize so that it replaces whatever execution point the parent
        // assigned.
        this.executionPoint = StatExecution.NONE;
    }

    @Override
    public void applyAttribute(AbstractEntity entity, double newValue) {
        entity.setAttributeBaseValue(this.attribute, newValue);
    }
}
