/*
 * Claim plugin hook that reports claimed locations; nearness checks return false unless
 * overridden.
 */
package io.lumine.mythic.bukkit.compatibility;

import io.lumine.mythic.api.adapters.AbstractLocation;

public interface ClaimSupport {

    boolean isLocationClaimed(AbstractLocation location);

    default boolean isNearClaim(AbstractLocation location, int distance) {
        return false;
    }

}
