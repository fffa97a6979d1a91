// Stand-in for the server API (org.bukkit.util.BlockIterator): the blocks along a ray, in order, found by
// stepping through the grid.
package org.bukkit.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;

public class BlockIterator implements Iterator<Block> {

    private final World world;
    private final double maxDistance;
    private int x, y, z;
    private final int stepX, stepY, stepZ;
    private double tMaxX, tMaxY, tMaxZ;
    private final double tDeltaX, tDeltaY, tDeltaZ;
    private Block next;
    private double travelled;

    public BlockIterator(World world, Vector start, Vector direction, double yOffset, int maxDistance) {
        this.world = world;
        // A limit of zero or less becomes 200 blocks in this stub, whereas Bukkit treats a limit
        // of 0 as no limit at all.
        this.maxDistance = maxDistance <= 0 ? 200 : maxDistance;
        Vector dir = direction.clone();
        if (dir.lengthSquared() == 0) {
            dir = new Vector(0, 0, 1);
        }
        dir.normalize();
        double sx = start.getX(), sy = start.getY() + yOffset, sz = start.getZ();
        x = (int) Math.floor(sx);
        y = (int) Math.floor(sy);
        z = (int) Math.floor(sz);
        stepX = (int) Math.signum(dir.getX());
        stepY = (int) Math.signum(dir.getY());
        stepZ = (int) Math.signum(dir.getZ());
        tDeltaX = stepX == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dir.getX());
        tDeltaY = stepY == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dir.getY());
        tDeltaZ = stepZ == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dir.getZ());
        tMaxX = stepX == 0 ? Double.POSITIVE_INFINITY : ((stepX > 0 ? x + 1 - sx : sx - x) * tDeltaX);
        tMaxY = stepY == 0 ? Double.POSITIVE_INFINITY : ((stepY > 0 ? y + 1 - sy : sy - y) * tDeltaY);
        tMaxZ = stepZ == 0 ? Double.POSITIVE_INFINITY : ((stepZ > 0 ? z + 1 - sz : sz - z) * tDeltaZ);
        next = world.getBlockAt(x, y, z);
    }

    public BlockIterator(Location loc, double yOffset, int maxDistance) {
        this(loc.getWorld(), loc.toVector(), loc.getDirection(), yOffset, maxDistance);
    }

    public BlockIterator(Location loc, double yOffset) {
        this(loc, yOffset, 0);
    }

    public BlockIterator(Location loc) {
        this(loc, 0D);
    }

    public BlockIterator(LivingEntity entity, int maxDistance) {
        this(entity.getEyeLocation(), 0, maxDistance);
    }

    public BlockIterator(LivingEntity entity) {
        this(entity, 0);
    }

    @Override
    public boolean hasNext() {
        return next != null;
    }

    @Override
    public Block next() {
        if (next == null) {
            throw new NoSuchElementException("No more blocks");
        }
        Block current = next;
        if (tMaxX < tMaxY && tMaxX < tMaxZ) {
            travelled = tMaxX;
            x += stepX;
            tMaxX += tDeltaX;
        } else if (tMaxY < tMaxZ) {
            travelled = tMaxY;
            y += stepY;
            tMaxY += tDeltaY;
        } else {
            travelled = tMaxZ;
            z += stepZ;
            tMaxZ += tDeltaZ;
        }
        next = travelled > maxDistance || y < world.getMinHeight() - 1 || y > world.getMaxHeight() ? null : world.getBlockAt(x, y, z);
        return current;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("[BlockIterator] doesn't support block removal");
    }
}
