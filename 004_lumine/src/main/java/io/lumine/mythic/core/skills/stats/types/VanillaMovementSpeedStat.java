/*
 * Routes a stat to walking speed. It uses a different setter for players than for other entities.
 * initialize defers to the parent before setting the execution point.
 */
package io.lumine.mythic.core.skills.stats.types;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.stats.StatExecution;
import io.lumine.mythic.core.skills.stats.AttributeMappedStat;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatType;

public class VanillaMovementSpeedStat extends StatType implements AttributeMappedStat {

    public VanillaMovementSpeedStat(String key) {
        super(key);
    }

    @Override
    public void initialize(StatExecutor manager) {
        super.initialize(manager);
        // Placed after the parent call so NONE is what stays.
        this.executionPoint = StatExecution.NONE;
    }

    @Override
    public void applyAttribute(AbstractEntity entity, double newValue) {
        // Players get the value through setWalkSpeed, narrowed to float, so 0.2 becomes 0.2f.
        // Other entities receive the full double through setMovementSpeed.
        if (entity.isPlayer()) {
            entity.asPlayer().setWalkSpeed((float) newValue);
        } else {
            entity.setMovementSpeed(newValue);
        }
    }

}
