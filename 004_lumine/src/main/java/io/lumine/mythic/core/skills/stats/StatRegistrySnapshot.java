package io.lumine.mythic.core.skills.stats;

import io.lumine.mythic.api.skills.stats.StatSnapshot;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

/**
 * The values of a stat registry copied at one moment, so that a delayed trigger is processed with
 * the stats the caster had when it fired. Stats that were not in the registry are read from it
 * live.
 */
public class StatRegistrySnapshot implements StatSnapshot {

    @Getter private final StatRegistry baseRegistry;
    private final Map<StatType, Double> values = new HashMap<>();

    public StatRegistrySnapshot(StatRegistry registry) {
        this.baseRegistry = registry;
        // Only stats present in the registry now are copied; values written later to the registry
        // do not change these.
        for (StatType type : registry.getStatMaps().keySet()) {
            values.put(type, registry.get(type));
        }
    }

    @Override
    public double get(StatType type) {
        // Null means the stat was absent at snapshot time, so its current value is read instead.
        final Double value = values.get(type);
        return value != null ? value : baseRegistry.get(type);
    }
}
