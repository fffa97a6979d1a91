/*
 * Carries a stat onto the entity's fall damage multiplier. initialize defers to the parent first
 * and then marks the execution point as NONE, and applyAttribute hands the raw double to the
 * entity without clamping.
 */
package io.lumine.mythic.core.skills.stats.types;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.stats.StatExecution;
import io.lumine.mythic.core.skills.stats.AttributeMappedStat;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatType;

public class VanillaFallDamageMultiplierStat extends StatType implements AttributeMappedStat {

    public VanillaFallDamageMultiplierStat(String key) {
        super(key);
    }

    @Override
    public void initialize(StatExecutor manager) {
        super.initialize(manager);
        // Set after the parent call, so the parent cannot overwrite it.
        this.executionPoint = StatExecution.NONE;
    }

    @Override
    public void applyAttribute(AbstractEntity entity, double newValue) {
        entity.setFallDamageMultiplier(newValue);
    }

}
