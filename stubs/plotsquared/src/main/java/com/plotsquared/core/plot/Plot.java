// Stand-in for PlotSquared's API: com.plotsquared.core.plot.Plot, a plot of land that a player can own. Here every
// world is one grid of square plots, PLOT_SIZE blocks wide with no roads, and the owners are kept in memory.
package com.plotsquared.core.plot;

import com.plotsquared.core.location.Location;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Plot {

    public static final int PLOT_SIZE = 32;

    // world name + ";" + plot id -> owner
    private static final Map<String, UUID> owners = new ConcurrentHashMap<>();

    private final String world;
    private final PlotId id;

    public Plot(String world, PlotId id) {
        this.world = world;
        this.id = id;
    }

    // The plot that holds the location (never null here, since there are no roads).
    public static Plot getPlot(Location location) {
        PlotId id = PlotId.of(Math.floorDiv(location.getX(), PLOT_SIZE), Math.floorDiv(location.getZ(), PLOT_SIZE));
        return new Plot(location.getWorldName(), id);
    }

    private String key() {
        return world + ";" + id;
    }

    public String getWorldName() {
        return world;
    }

    public PlotId getId() {
        return id;
    }

    public UUID getOwner() {
        return owners.get(key());
    }

    // A null owner makes the plot unowned.
    public void setOwner(UUID owner) {
        if (owner == null) {
            owners.remove(key());
        } else {
            owners.put(key(), owner);
        }
    }

    public boolean hasOwner() {
        return getOwner() != null;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Plot other && other.world.equals(world) && other.id.equals(id);
    }

    @Override
    public int hashCode() {
        return 31 * world.hashCode() + id.hashCode();
    }
}
