/*
 * Holds the shared built-in percent-damage stat that StatExecutor registers first.
 */
package io.lumine.mythic.core.skills.stats;

import io.lumine.mythic.core.skills.stats.types.DamagePercentStat;

public final class Stats {
    public static final StatType PERCENT_DAMAGE = new DamagePercentStat("PERCENT_DAMAGE");
}
