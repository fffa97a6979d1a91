// Stand-in for PlotSquared's API: com.plotsquared.bukkit.util.BukkitUtil, conversions from the server's types.
package com.plotsquared.bukkit.util;

import com.plotsquared.core.location.Location;

public final class BukkitUtil {

    private BukkitUtil() {
    }

    public static Location adapt(org.bukkit.Location location) {
        return Location.at(location.getWorld().getName(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }
}
