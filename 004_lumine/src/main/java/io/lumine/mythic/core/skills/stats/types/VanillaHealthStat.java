/*
 * Maps a stat onto the entity's maximum health. initialize defers to the parent and then sets the
 * execution point, and applyAttribute enforces a floor before writing the value.
 */
package io.lumine.mythic.core.skills.stats.types;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.stats.StatExecution;
import io.lumine.mythic.core.skills.stats.AttributeMappedStat;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatType;

public class VanillaHealthStat extends StatType implements AttributeMappedStat {

    public VanillaHealthStat(String key) {
        super(key);
    }

    @Override
    public void initialize(StatExecutor manager) {
        super.initialize(manager);
        // Set after the parent call so NONE is what remains.
        this.executionPoint = StatExecution.NONE;
    }

    @Override
    public void applyAttribute(AbstractEntity entity, double newValue) {
        // Values below 1 are raised to 1, so 0 or -5 both give a max health of 1, while 1 and
        // above pass through unchanged.
        if (newValue < 1) newValue = 1;
        entity.setMaxHealth(newValue);
    }

}
