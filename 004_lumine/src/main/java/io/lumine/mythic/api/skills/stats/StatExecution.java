package io.lumine.mythic.api.skills.stats;

/**
 * When a stat acts on its triggers: before the trigger's skills run (PRE), after them (POST), or
 * not at all (NONE) for stats that only hold a value.
 */
public enum StatExecution {
    NONE,
    PRE,
    POST
}
