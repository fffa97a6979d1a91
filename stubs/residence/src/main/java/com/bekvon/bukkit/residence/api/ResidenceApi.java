// Stand-in for Residence's API: com.bekvon.bukkit.residence.api.ResidenceApi, the static entry point to the
// residences (kept in memory).
package com.bekvon.bukkit.residence.api;

import com.bekvon.bukkit.residence.protection.ResidenceManager;

public final class ResidenceApi {

    private static final ResidenceInterface residenceManager = new ResidenceManager();

    private ResidenceApi() {
    }

    public static ResidenceInterface getResidenceManager() {
        return residenceManager;
    }
}
