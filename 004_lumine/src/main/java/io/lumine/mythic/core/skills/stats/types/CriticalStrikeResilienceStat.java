package io.lumine.mythic.core.skills.stats.types;

import io.lumine.mythic.core.skills.stats.PercentModifyer;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatType;

/**
 * Lowers the chance of the attacker's critical strikes against this entity. Read by CriticalStrikeChanceStat. It holds a value only and does not act on triggers itself.
 */
public class CriticalStrikeResilienceStat extends StatType implements PercentModifyer {

    public CriticalStrikeResilienceStat(String key) {
        // Only the key is kept, through StatType; the value itself is whatever the stat registry
        // holds for this type.
        super(key);
    }

    /**
     * Left empty so this stat does no loading of its own.
     */
    @Override
    protected void load(StatExecutor manager) {
    }
}
