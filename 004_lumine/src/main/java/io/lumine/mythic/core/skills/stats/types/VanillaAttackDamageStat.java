/*
 * Maps the stat onto the entity's vanilla attack damage. It sets the execution point to NONE, and
 * applyAttribute writes each new value through setDamage after raising negative values to zero.
 */
package io.lumine.mythic.core.skills.stats.types;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.stats.StatExecution;
import io.lumine.mythic.core.skills.stats.AttributeMappedStat;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatType;

public class VanillaAttackDamageStat extends StatType implements AttributeMappedStat {

    public VanillaAttackDamageStat(String key) {
        super(key);
    }

    @Override
    public void initialize(StatExecutor manager) {
        super.initialize(manager);
        this.executionPoint = StatExecution.NONE;
    }

    @Override
    public void applyAttribute(AbstractEntity entity, double newValue) {
        // Negative totals are floored, so a stat value of -3 is applied as 0.
        if (newValue < 0) {
            newValue = 0;
        }

        entity.setDamage(newValue);
    }
}
