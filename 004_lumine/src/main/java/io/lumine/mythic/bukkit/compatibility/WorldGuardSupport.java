package io.lumine.mythic.bukkit.compatibility;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.BukkitAdapter;

import org.bukkit.Location;

public class WorldGuardSupport {

    /**
     * True when the location lies in a region of its world named by the argument, one name or
     * several separated by commas.
     */
    public boolean isLocationInRegions(AbstractLocation location, String region) {
        Location bukkitLocation = BukkitAdapter.adapt(location);
        RegionManager regionManager = WorldGuard.getInstance().getPlatform().getRegionContainer()
                .get(com.sk89q.worldedit.bukkit.BukkitAdapter.adapt(bukkitLocation.getWorld()));
        BlockVector3 position = BlockVector3.at(bukkitLocation.getBlockX(), bukkitLocation.getBlockY(), bukkitLocation.getBlockZ());
        for (String name : region.split(",")) {
            ProtectedRegion protectedRegion = regionManager.getRegions().get(name.toLowerCase());
            if (protectedRegion != null && protectedRegion.contains(position)) return true;
        }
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
