package io.lumine.mythic.core.utils.physics;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;

/**
 * Wrapper for the {@link Block} class with specific physics methods.
 */
@Data
public class PhysicsBlock {
    private final Block block;

    /**
     * Checks if this block collides with a bounding box. This has false-positive cases.
     * @param boundingBox Bounding box to check collision for
     * @return True if it collides, false otherwise.
     */
    public boolean uncertainCollidesWith(final @NotNull BoundingBox boundingBox) {

        // Skip blocks that don't collide with stuff
        return !block.isPassable() && voxelIntersectsWith(boundingBox);
    }

    /**
     * Checks if the voxel and boundingBox will intersect.
     * If you use {@link Block#isPassable()} before calling this
     * method, this would be an accurate check assuming the block is
     * complex or not.
     * @param boundingBox Bounding box to check collides with.
     * @return True if the block's voxel is intersecting with the bounding box, false otherwise
     */
    public boolean voxelIntersectsWith(final @NotNull BoundingBox boundingBox) {

        // If block's voxel is hit by boundingBox, then true
        return block.getBoundingBox().overlaps(boundingBox);
    }

    /**
     * Checks if the boundingBox collides with the block's AABB structure
     * @param boundingBox Bounding box to check collision by
     * @return True if the bounding box collides with the AABB, false otherwise
     */
    public boolean collidesWith(final @NotNull BoundingBox boundingBox) {

        // If not passable, check collision
        return !block.isPassable() && ComplexAABB.anyOverlap(boundingBox, ComplexAABB.get(block));
    }

    /**
     * Gets the block faces hit by a bounding box, found by ray tracing towards each overlapped sub-box.
     * @param boundingBox Bounding box to check collision for
     * @return All the block faces that intersect the bounding box
     */
    public @NotNull List<BlockFace> getCollidedFaces(final @NotNull BoundingBox boundingBox) {
        long t = System.nanoTime();
        final List<BlockFace> hitFaces = new ArrayList<>();

        final World world = block.getWorld();
        // Every ray starts at the center of the given box.
        final Location rayTraceOrigin = boundingBox.getCenter().toLocation(world);
        for (final BoundingBox overlappedBoundingBox : ComplexAABB.getOverlaps(boundingBox, ComplexAABB.get(block))) {

            // The direction is derived from the ray origin and the center of the overlapped
            // sub-box.
            final Vector rayTraceAngle = VectorMath.angleBetween(rayTraceOrigin.toVector(), overlappedBoundingBox.getCenter());
            // Rays reach at most 0.25 blocks and ignore fluids and passable blocks. Whatever block
            // is hit first supplies the face, and a ray that hits nothing is skipped.
            final RayTraceResult rayTraceResult = world.rayTraceBlocks(rayTraceOrigin, rayTraceAngle, 0.25, FluidCollisionMode.NEVER, true);
            if (rayTraceResult == null || rayTraceResult.getHitBlock() == null || rayTraceResult.getHitBlockFace() == null)
                continue;

            // One face at most is added per overlapped sub-box, so the list may repeat a face or
            // be empty.
            hitFaces.add(rayTraceResult.getHitBlockFace());
        }

        t = System.nanoTime() - t;
        return hitFaces;
    }

    /**
     * Gets the hit block faces by comparing each intersection's center with the bounding box center.
     * @param boundingBox Bounding box to check collision for
     * @return The block faces derived per axis for every overlapped sub-box
     */
    public @NotNull List<BlockFace> _getCollidedFaces(final @NotNull BoundingBox boundingBox) {
        long t = System.nanoTime();
        final List<BlockFace> hitFaces = new ArrayList<>();
        for (final BoundingBox overlappedBoundingBox : ComplexAABB.getOverlaps(boundingBox, ComplexAABB.get(block))) {

            // Each axis compares the overlap center with the box center. For a box centered at
            // x=0.5 whose overlap centers at x=0.9, WEST is added. Equal centers add nothing for
            // that axis, so each sub-box adds zero to three faces.
            final BoundingBox intersection = overlappedBoundingBox.intersection(boundingBox);
            final Vector intersectionCenter = intersection.getCenter();
            final Vector boundingBoxCenter = boundingBox.getCenter();

            // X
            if (intersectionCenter.getX() > boundingBoxCenter.getX()) {
                hitFaces.add(BlockFace.WEST);

            } else if (intersectionCenter.getX() < boundingBoxCenter.getX()) {
                hitFaces.add(BlockFace.EAST);
            }

            // Z
            if (intersectionCenter.getZ() > boundingBoxCenter.getZ()) {
                hitFaces.add(BlockFace.NORTH);
            } else if (intersectionCenter.getZ() < boundingBoxCenter.getZ()) {
                hitFaces.add(BlockFace.SOUTH);
            }

            // Y
            if (intersectionCenter.getY() > boundingBoxCenter.getY()) {
                // An overlap above the box center reports DOWN, matching the opposite-side pattern
                // used for the X and Z axes.
                hitFaces.add(BlockFace.DOWN);
            } else if (intersectionCenter.getY() < boundingBoxCenter.getY()) {
                hitFaces.add(BlockFace.UP);
            }
        }
        t = System.nanoTime() - t;
        return hitFaces;
    }
}
