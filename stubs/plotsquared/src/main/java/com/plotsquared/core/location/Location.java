// Stand-in for PlotSquared's API: com.plotsquared.core.location.Location, a block position in a world, by name.
package com.plotsquared.core.location;

/**
 * Only a world name and block coordinates are kept; PlotSquared's location also carries yaw and
 * pitch.
 */
public final class Location {

    private final String world;
    private final int x;
    private final int y;
    private final int z;

    private Location(String world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Location at(String world, int x, int y, int z) {
        return new Location(world, x, y, z);
    }

    public String getWorldName() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    @Override
    public String toString() {
        return "Location{world=" + world + ", x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
