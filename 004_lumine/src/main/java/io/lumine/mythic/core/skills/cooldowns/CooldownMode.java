package io.lumine.mythic.core.skills.cooldowns;

/**
 * How the missing normal charges of a skill recharge once spent.
 */
public enum CooldownMode {
    /**
     * Charges recharge one after another: each recharge starts when the previous one finishes.
     */
    SEQUENTIAL,
    /**
     * Each spent charge runs its own timer from the moment it was spent.
     */
    PARALLEL,
    /**
     * One timer starts on the first spend and restores every missing charge at once.
     */
    REFILL,
    /**
     * One timer starts only when the last normal charge is spent and then restores all of them.
     */
    REFILL_ON_EMPTY,
    /**
     * Charges never recharge by time; they come back only when added or cleared.
     */
    NONE
}
