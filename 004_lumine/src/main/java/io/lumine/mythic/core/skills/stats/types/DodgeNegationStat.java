package io.lumine.mythic.core.skills.stats.types;

import io.lumine.mythic.core.skills.stats.PercentModifyer;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatType;

/**
 * Lowers the dodge chance of the entities this one attacks. Read by DodgeChanceStat. It holds a value only and does not act on triggers itself.
 */
public class DodgeNegationStat extends StatType implements PercentModifyer {

    public DodgeNegationStat(String key) {
        // The key goes unchanged to StatType; nothing else is set, as DodgeChanceStat reads the
        // value.
        super(key);
    }

    /**
     * Left empty so this stat does no loading of its own.
     */
    @Override
    protected void load(StatExecutor manager) {
    }
}
