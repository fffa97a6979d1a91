/*
 * Maps the stat onto the entity's vanilla armor toughness. It sets the execution point to NONE,
 * and applyAttribute writes each new stat value through setArmorToughness.
 */
package io.lumine.mythic.core.skills.stats.types;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.stats.StatExecution;
import io.lumine.mythic.core.skills.stats.AttributeMappedStat;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatType;

public class VanillaArmorToughnessStat extends StatType implements AttributeMappedStat {
    public VanillaArmorToughnessStat(String key) {
        super(key);
    }

    @Override
    public void initialize(StatExecutor manager) {
        super.initialize(manager);
        this.executionPoint = StatExecution.NONE;
    }

    @Override
    public void applyAttribute(AbstractEntity entity, double newValue) {
        // Passes the value through unchanged, with no clamping or scaling.
        entity.setArmorToughness(newValue);
    }
}
