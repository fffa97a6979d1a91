package io.lumine.mythic.bukkit.compatibility;

import io.lumine.mythic.api.adapters.AbstractLocation;

import org.bukkit.Location;

public class WorldGuardSupport {

    /**
     * Always false, whatever the location or region.
     */
    public boolean isLocationInRegions(AbstractLocation location, String region) {
        // Region checks are not performed; always reports not in region
        return false;
    }

    /**
     * Always true, so spawning is never blocked by this check.
     */
    public boolean getLocationAllowsMobSpawning(Location location) {
        // Region flags are not checked; spawning is always allowed
        return true;
    }
}
