/*
 * Connects a stat to the entity's gravity attribute. After the parent's setup, the execution point
 * is set to NONE, and applyAttribute passes each value straight to setGravityAttribute.
 */
package io.lumine.mythic.core.skills.stats.types;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.stats.StatExecution;
import io.lumine.mythic.core.skills.stats.AttributeMappedStat;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatType;

public class VanillaGravityStat extends StatType implements AttributeMappedStat {

    public VanillaGravityStat(String key) {
        super(key);
    }

    @Override
    public void initialize(StatExecutor manager) {
        super.initialize(manager);
        // Ordered after super.initialize so the parent cannot replace this value.
        this.executionPoint = StatExecution.NONE;
    }

    @Override
    public void applyAttribute(AbstractEntity entity, double newValue) {
        entity.setGravityAttribute(newValue);
    }

}
