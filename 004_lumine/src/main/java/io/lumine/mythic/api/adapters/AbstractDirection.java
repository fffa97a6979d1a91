package io.lumine.mythic.api.adapters;

/**
 * The six block faces, with the unit offset of each.
 */
public enum AbstractDirection {
    DOWN(0, -1, 0),
    UP(0, 1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    private final int modX;
    private final int modY;
    private final int modZ;

    AbstractDirection(int modX, int modY, int modZ) {
        this.modX = modX;
        this.modY = modY;
        this.modZ = modZ;
    }

    public int getModX() { return modX; }
    public int getModY() { return modY; }
    public int getModZ() { return modZ; }

    public AbstractVector getDirection() {
        return new AbstractVector(modX, modY, modZ);
    }

    public AbstractDirection getOppositeFace() {
        switch (this) {
            case DOWN: return UP;
            case UP: return DOWN;
            case NORTH: return SOUTH;
            case SOUTH: return NORTH;
            case WEST: return EAST;
            // Covers EAST, the only face left.
            default: return WEST;
        }
    }

    /**
     * The face pointing from the block of {@code from} toward the block of {@code to}, along the
     * axis with the largest difference.
     */
    public static AbstractDirection getRelative(AbstractLocation from, AbstractLocation to) {
        int dx = to.getBlockX() - from.getBlockX();
        int dy = to.getBlockY() - from.getBlockY();
        int dz = to.getBlockZ() - from.getBlockZ();
        int ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz);
        // Ties go to Y first, then X before Z. From (0,0,0) to (2,0,-2) gives EAST; the same block
        // gives UP because dy is 0.
        if (ay >= ax && ay >= az) {
            return dy >= 0 ? UP : DOWN;
        } else if (ax >= az) {
            return dx >= 0 ? EAST : WEST;
        } else {
            return dz >= 0 ? SOUTH : NORTH;
        }
    }
}
