// Stand-in for Residence's API: com.bekvon.bukkit.residence.api.ResidenceInterface, finding and adding residences.
package com.bekvon.bukkit.residence.api;

import com.bekvon.bukkit.residence.protection.ClaimedResidence;

import org.bukkit.Location;

public interface ResidenceInterface {

    // The residence that covers the location, or null.
    ClaimedResidence getByLoc(Location loc);

    ClaimedResidence getByName(String name);

    // false when the name is taken or the corners are in different worlds.
    boolean addResidence(String name, Location loc1, Location loc2);
}
