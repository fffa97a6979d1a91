package io.lumine.mythic.api.skills.stats;

import io.lumine.mythic.core.skills.stats.StatType;

/**
 * Read access to the stat values of a caster, either live or as taken at one moment.
 */
public interface StatSnapshot {

    double get(StatType type);
}
