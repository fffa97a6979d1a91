package io.lumine.mythic.core.skills.stats;

/**
 * Unique key for keeping track of modifier sources in StatRegistry
 */
public interface StatSource {

    default boolean removeOnReload() { return false; }
}
