package io.lumine.mythic.core.skills.cooldowns;

/**
 * Which pending recharge timers are dropped when missing charges are restored directly.
 */
public enum ChargeRestoreOrder {
    /**
     * Drops the timers closest to finishing.
     */
    EARLIEST,
    /**
     * Drops the timers furthest in the future.
     */
    LATEST
}
