package io.lumine.mythic.core.skills.stats.types;

import io.lumine.mythic.core.skills.stats.PercentModifyer;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatType;

/**
 * The part of the parried damage that is dealt back to the attacker. Read by ParryChanceStat. It holds a value only and does not act on triggers itself.
 */
public class ParryCounterStat extends StatType implements PercentModifyer {

    public ParryCounterStat(String key) {
        // The key is handed to StatType unchanged; this type keeps no other state, only its key.
        super(key);
    }

    /**
     * Left empty so this stat does no loading of its own.
     */
    @Override
    protected void load(StatExecutor manager) {
    }
}
