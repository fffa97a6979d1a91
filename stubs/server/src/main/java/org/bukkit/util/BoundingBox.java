// Stand-in for the server API (org.bukkit.util.BoundingBox): an axis-aligned box with the usual maths.
package org.bukkit.util;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class BoundingBox implements Cloneable {

    private double minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox() {
        resize(0, 0, 0, 0, 0, 0);
    }

    public BoundingBox(double x1, double y1, double z1, double x2, double y2, double z2) {
        resize(x1, y1, z1, x2, y2, z2);
    }

    public static BoundingBox of(Vector corner1, Vector corner2) {
        return new BoundingBox(corner1.getX(), corner1.getY(), corner1.getZ(), corner2.getX(), corner2.getY(), corner2.getZ());
    }

    /**
     * Unlike Bukkit, which throws IllegalArgumentException when the two locations are in different
     * worlds, this stub never compares the worlds.
     */
    public static BoundingBox of(Location corner1, Location corner2) {
        return new BoundingBox(corner1.getX(), corner1.getY(), corner1.getZ(), corner2.getX(), corner2.getY(), corner2.getZ());
    }

    public static BoundingBox of(Block corner1, Block corner2) {
        int x1 = Math.min(corner1.getX(), corner2.getX()), y1 = Math.min(corner1.getY(), corner2.getY()), z1 = Math.min(corner1.getZ(), corner2.getZ());
        int x2 = Math.max(corner1.getX(), corner2.getX()) + 1, y2 = Math.max(corner1.getY(), corner2.getY()) + 1, z2 = Math.max(corner1.getZ(), corner2.getZ()) + 1;
        return new BoundingBox(x1, y1, z1, x2, y2, z2);
    }

    public static BoundingBox of(Block block) {
        return new BoundingBox(block.getX(), block.getY(), block.getZ(), block.getX() + 1, block.getY() + 1, block.getZ() + 1);
    }

    public static BoundingBox of(Vector center, double x, double y, double z) {
        return new BoundingBox(center.getX() - x, center.getY() - y, center.getZ() - z, center.getX() + x, center.getY() + y, center.getZ() + z);
    }

    public static BoundingBox of(Location center, double x, double y, double z) {
        return new BoundingBox(center.getX() - x, center.getY() - y, center.getZ() - z, center.getX() + x, center.getY() + y, center.getZ() + z);
    }

    public BoundingBox resize(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
        return this;
    }

    public double getMinX() { return minX; }
    public double getMinY() { return minY; }
    public double getMinZ() { return minZ; }
    public Vector getMin() { return new Vector(minX, minY, minZ); }
    public double getMaxX() { return maxX; }
    public double getMaxY() { return maxY; }
    public double getMaxZ() { return maxZ; }
    public Vector getMax() { return new Vector(maxX, maxY, maxZ); }
    public double getWidthX() { return maxX - minX; }
    public double getWidthZ() { return maxZ - minZ; }
    public double getHeight() { return maxY - minY; }
    public double getVolume() { return getHeight() * getWidthX() * getWidthZ(); }
    public double getCenterX() { return minX + getWidthX() * 0.5; }
    public double getCenterY() { return minY + getHeight() * 0.5; }
    public double getCenterZ() { return minZ + getWidthZ() * 0.5; }
    public Vector getCenter() { return new Vector(getCenterX(), getCenterY(), getCenterZ()); }

    public BoundingBox copy(BoundingBox other) {
        return resize(other.minX, other.minY, other.minZ, other.maxX, other.maxY, other.maxZ);
    }

    public BoundingBox expand(double negativeX, double negativeY, double negativeZ, double positiveX, double positiveY, double positiveZ) {
        double nMinX = minX - negativeX, nMinY = minY - negativeY, nMinZ = minZ - negativeZ;
        double nMaxX = maxX + positiveX, nMaxY = maxY + positiveY, nMaxZ = maxZ + positiveZ;
        double cx = getCenterX(), cy = getCenterY(), cz = getCenterZ();
        if (nMinX > nMaxX) { nMinX = nMaxX = cx; }
        if (nMinY > nMaxY) { nMinY = nMaxY = cy; }
        if (nMinZ > nMaxZ) { nMinZ = nMaxZ = cz; }
        return resize(nMinX, nMinY, nMinZ, nMaxX, nMaxY, nMaxZ);
    }

    public BoundingBox expand(double x, double y, double z) {
        return expand(x, y, z, x, y, z);
    }

    public BoundingBox expand(Vector expansion) {
        return expand(expansion.getX(), expansion.getY(), expansion.getZ());
    }

    public BoundingBox expand(double expansion) {
        return expand(expansion, expansion, expansion);
    }

    public BoundingBox expand(double dirX, double dirY, double dirZ, double expansion) {
        if (expansion == 0 || (dirX == 0 && dirY == 0 && dirZ == 0)) {
            return this;
        }
        double nx = dirX * expansion, ny = dirY * expansion, nz = dirZ * expansion;
        return expand(nx < 0 ? -nx : 0, ny < 0 ? -ny : 0, nz < 0 ? -nz : 0, nx > 0 ? nx : 0, ny > 0 ? ny : 0, nz > 0 ? nz : 0);
    }

    public BoundingBox expand(Vector direction, double expansion) {
        return expand(direction.getX(), direction.getY(), direction.getZ(), expansion);
    }

    public BoundingBox expand(BlockFace face, double expansion) {
        // This stub expands by the raw face offsets, so a diagonal face such as NORTH_EAST grows
        // each axis by the full amount. Bukkit uses the face's normalized direction, which grows
        // each axis by about 0.707 of it.
        return face == BlockFace.SELF ? this : expand(face.getModX(), face.getModY(), face.getModZ(), expansion);
    }

    public BoundingBox expandDirectional(double dirX, double dirY, double dirZ) {
        return expand(dirX, dirY, dirZ, 1.0);
    }

    public BoundingBox expandDirectional(Vector direction) {
        return expand(direction.getX(), direction.getY(), direction.getZ(), 1.0);
    }

    public BoundingBox union(double posX, double posY, double posZ) {
        return resize(Math.min(minX, posX), Math.min(minY, posY), Math.min(minZ, posZ), Math.max(maxX, posX), Math.max(maxY, posY), Math.max(maxZ, posZ));
    }

    public BoundingBox union(Vector position) {
        return union(position.getX(), position.getY(), position.getZ());
    }

    public BoundingBox union(Location position) {
        return union(position.getX(), position.getY(), position.getZ());
    }

    public BoundingBox union(BoundingBox other) {
        return resize(Math.min(minX, other.minX), Math.min(minY, other.minY), Math.min(minZ, other.minZ),
                Math.max(maxX, other.maxX), Math.max(maxY, other.maxY), Math.max(maxZ, other.maxZ));
    }

    public BoundingBox intersection(BoundingBox other) {
        if (!overlaps(other)) {
            throw new IllegalArgumentException("The boxes do not overlap!");
        }
        return resize(Math.max(minX, other.minX), Math.max(minY, other.minY), Math.max(minZ, other.minZ),
                Math.min(maxX, other.maxX), Math.min(maxY, other.maxY), Math.min(maxZ, other.maxZ));
    }

    public BoundingBox shift(double shiftX, double shiftY, double shiftZ) {
        return resize(minX + shiftX, minY + shiftY, minZ + shiftZ, maxX + shiftX, maxY + shiftY, maxZ + shiftZ);
    }

    public BoundingBox shift(Vector shift) {
        return shift(shift.getX(), shift.getY(), shift.getZ());
    }

    public BoundingBox shift(Location shift) {
        return shift(shift.getX(), shift.getY(), shift.getZ());
    }

    private boolean overlaps(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return this.minX < maxX && this.maxX > minX && this.minY < maxY && this.maxY > minY && this.minZ < maxZ && this.maxZ > minZ;
    }

    public boolean overlaps(BoundingBox other) {
        return overlaps(other.minX, other.minY, other.minZ, other.maxX, other.maxY, other.maxZ);
    }

    public boolean overlaps(Vector min, Vector max) {
        return overlaps(Math.min(min.getX(), max.getX()), Math.min(min.getY(), max.getY()), Math.min(min.getZ(), max.getZ()),
                Math.max(min.getX(), max.getX()), Math.max(min.getY(), max.getY()), Math.max(min.getZ(), max.getZ()));
    }

    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    public boolean contains(Vector position) {
        return contains(position.getX(), position.getY(), position.getZ());
    }

    public boolean contains(BoundingBox other) {
        return other.minX >= minX && other.maxX <= maxX && other.minY >= minY && other.maxY <= maxY && other.minZ >= minZ && other.maxZ <= maxZ;
    }

    public boolean contains(Vector min, Vector max) {
        return contains(of(min, max));
    }

    public RayTraceResult rayTrace(Vector start, Vector direction, double maxDistance) {
        if (maxDistance < 0) {
            return null;
        }
        // Bukkit throws IllegalArgumentException for a non-finite start or direction, or a
        // zero-length direction; this stub checks none of these. A zero direction normalizes to
        // NaN here, and the trace then returns null for any finite maxDistance.
        Vector dir = direction.clone().normalize();
        double[] s = {start.getX(), start.getY(), start.getZ()};
        double[] d = {dir.getX(), dir.getY(), dir.getZ()};
        double[] lo = {minX, minY, minZ};
        double[] hi = {maxX, maxY, maxZ};
        double tMin = Double.NEGATIVE_INFINITY, tMax = Double.POSITIVE_INFINITY;
        int axisMin = -1, axisMax = -1;
        boolean negMin = false, negMax = false;
        for (int i = 0; i < 3; i++) {
            double t1, t2;
            if (d[i] == 0) {
                if (s[i] < lo[i] || s[i] > hi[i]) {
                    return null;
                }
                continue;
            }
            t1 = (lo[i] - s[i]) / d[i];
            t2 = (hi[i] - s[i]) / d[i];
            boolean neg = d[i] < 0;
            if (neg) {
                double tmp = t1;
                t1 = t2;
                t2 = tmp;
            }
            if (t1 > tMin) {
                tMin = t1;
                axisMin = i;
                negMin = neg;
            }
            if (t2 < tMax) {
                tMax = t2;
                axisMax = i;
                negMax = neg;
            }
        }
        if (tMax < 0 || tMin > tMax) {
            return null;
        }
        double t;
        int axis;
        boolean neg;
        if (tMin < 0) {
            t = tMax;
            axis = axisMax;
            neg = !negMax;
        } else {
            t = tMin;
            axis = axisMin;
            neg = negMin;
        }
        if (t > maxDistance) {
            return null;
        }
        BlockFace face = axis == 0 ? (neg ? BlockFace.EAST : BlockFace.WEST) : axis == 1 ? (neg ? BlockFace.UP : BlockFace.DOWN)
                : axis == 2 ? (neg ? BlockFace.SOUTH : BlockFace.NORTH) : null;
        Vector hit = dir.multiply(t).add(start);
        return new RayTraceResult(hit, face);
    }

    @Override
    public int hashCode() {
        return Objects.hash(minX, minY, minZ, maxX, maxY, maxZ);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BoundingBox)) {
            return false;
        }
        BoundingBox o = (BoundingBox) obj;
        return minX == o.minX && minY == o.minY && minZ == o.minZ && maxX == o.maxX && maxY == o.maxY && maxZ == o.maxZ;
    }

    @Override
    public String toString() {
        return "BoundingBox [minX=" + minX + ", minY=" + minY + ", minZ=" + minZ + ", maxX=" + maxX + ", maxY=" + maxY + ", maxZ=" + maxZ + "]";
    }

    @Override
    public BoundingBox clone() {
        try {
            return (BoundingBox) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }
}
