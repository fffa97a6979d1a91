// Stand-in for Residence's API: com.bekvon.bukkit.residence.protection.ResidenceManager, the residences by name,
// in memory.
package com.bekvon.bukkit.residence.protection;

import com.bekvon.bukkit.residence.api.ResidenceInterface;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;

/**
 * Overlap with existing residences is not checked, unlike Residence, which refuses a colliding
 * area; so getByLoc may return any covering residence.
 */
public class ResidenceManager implements ResidenceInterface {

    // Names are not case sensitive.
    private final Map<String, ClaimedResidence> residences = new ConcurrentHashMap<>();

    @Override
    public ClaimedResidence getByLoc(Location loc) {
        if (loc == null) {
            return null;
        }
        for (ClaimedResidence residence : residences.values()) {
            if (residence.containsLoc(loc)) {
                return residence;
            }
        }
        return null;
    }

    @Override
    public ClaimedResidence getByName(String name) {
        return name == null ? null : residences.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean addResidence(String name, Location loc1, Location loc2) {
        if (name == null || loc1 == null || loc2 == null || loc1.getWorld() == null
                || loc2.getWorld() == null || !loc1.getWorld().getName().equals(loc2.getWorld().getName())) {
            return false;
        }
        return residences.putIfAbsent(name.toLowerCase(Locale.ROOT), new ClaimedResidence(name, loc1, loc2)) == null;
    }
}
