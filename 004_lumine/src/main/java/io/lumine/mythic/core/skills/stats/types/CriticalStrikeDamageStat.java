package io.lumine.mythic.core.skills.stats.types;

import io.lumine.mythic.core.skills.stats.PercentModifyer;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatType;

/**
 * Extra damage of a critical strike: 0.5 makes a critical hit deal 1.5 times the damage. Read by CriticalStrikeChanceStat. It holds a value only and does not act on triggers itself.
 */
public class CriticalStrikeDamageStat extends StatType implements PercentModifyer {

    public CriticalStrikeDamageStat(String key) {
        // The key is passed unchanged to StatType; this stat adds no fields, so instances differ
        // only by key.
        super(key);
    }

    /**
     * Left empty so this stat does no loading of its own.
     */
    @Override
    protected void load(StatExecutor manager) {
    }
}
