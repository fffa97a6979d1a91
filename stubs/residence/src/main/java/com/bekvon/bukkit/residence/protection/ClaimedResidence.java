// Stand-in for Residence's API: com.bekvon.bukkit.residence.protection.ClaimedResidence, a named box of land in a
// world.
package com.bekvon.bukkit.residence.protection;

import org.bukkit.Location;

/**
 * Here a residence is a single named box with no owner, flags or subzones, unlike Residence's,
 * whose permission flags govern what players may do.
 */
public class ClaimedResidence {

    private final String name;
    private final String world;
    private final int minX, minY, minZ, maxX, maxY, maxZ;

    public ClaimedResidence(String name, Location loc1, Location loc2) {
        this.name = name;
        this.world = loc1.getWorld().getName();
        this.minX = Math.min(loc1.getBlockX(), loc2.getBlockX());
        this.minY = Math.min(loc1.getBlockY(), loc2.getBlockY());
        this.minZ = Math.min(loc1.getBlockZ(), loc2.getBlockZ());
        this.maxX = Math.max(loc1.getBlockX(), loc2.getBlockX());
        this.maxY = Math.max(loc1.getBlockY(), loc2.getBlockY());
        this.maxZ = Math.max(loc1.getBlockZ(), loc2.getBlockZ());
    }

    public String getName() {
        return name;
    }

    public String getWorld() {
        return world;
    }

    public boolean containsLoc(Location loc) {
        return loc != null && loc.getWorld() != null && loc.getWorld().getName().equals(world)
                && loc.getBlockX() >= minX && loc.getBlockX() <= maxX
                && loc.getBlockY() >= minY && loc.getBlockY() <= maxY
                && loc.getBlockZ() >= minZ && loc.getBlockZ() <= maxZ;
    }
}
