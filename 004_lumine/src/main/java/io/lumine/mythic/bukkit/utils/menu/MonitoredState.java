package io.lumine.mythic.bukkit.utils.menu;

/**
 * A state whose changes are detected by comparing timestamps: an open menu is fully redrawn only
 * when the timestamp differs from the one seen on the previous pass.
 */
@FunctionalInterface
public interface MonitoredState {
    /**
     * Must change whenever the state changes; an unchanged value means the open menu is not
     * redrawn.
     */
    long getMonitorTimestamp();
}
