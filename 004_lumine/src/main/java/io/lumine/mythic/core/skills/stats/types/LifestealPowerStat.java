package io.lumine.mythic.core.skills.stats.types;

import io.lumine.mythic.core.skills.stats.PercentModifyer;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatType;

/**
 * The part of the dealt damage that a successful lifesteal heals. Read by LifestealChanceStat. It holds a value only and does not act on triggers itself.
 */
public class LifestealPowerStat extends StatType implements PercentModifyer {

    public LifestealPowerStat(String key) {
        // Passes the key to StatType and nothing more; LifestealChanceStat reads the value from
        // the stat registry.
        super(key);
    }

    /**
     * Left empty so this stat does no loading of its own.
     */
    @Override
    protected void load(StatExecutor manager) {
    }
}
