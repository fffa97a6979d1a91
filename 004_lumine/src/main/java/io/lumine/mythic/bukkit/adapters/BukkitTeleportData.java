package io.lumine.mythic.bukkit.adapters;

import io.lumine.mythic.api.adapters.AbstractTeleportData;
import io.lumine.mythic.api.config.MythicLineConfig;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

/**
 * How a mechanic teleports entities; the Bukkit form has no options and teleports plainly.
 */
public class BukkitTeleportData extends AbstractTeleportData {

    /**
     * The line config is not read.
     */
    public BukkitTeleportData(MythicLineConfig config) {
        super();
    }

    public void teleport(Entity entity, Location location) {
        // Bukkit's boolean result is dropped, so a refused teleport goes unreported.
        entity.teleport(location);
    }
}
