/*
 * Wraps one Bukkit block and tests a caller's bounding box against it, either against the block's
 * single approximate box or against the finer boxes that ComplexAABB yields for it. Both face
 * methods start from the same ComplexAABB overlap list: one casts short rays from the box center
 * toward each overlapped piece, the other compares centers axis by axis. Lombok @Data supplies the
 * constructor, getter, equals, hashCode and toString from the final block field.
 */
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

@Data
public class PhysicsBlock {

    private final Block block;

    /**
     * Quick test: passable blocks are rejected first, then only the block's one approximate box is
     * checked, which is coarser than the per-piece check in collidesWith.
     */
    public boolean uncertainCollidesWith(@NotNull BoundingBox boundingBox) {
        return !block.isPassable() && voxelIntersectsWith(boundingBox);
    }

    public boolean voxelIntersectsWith(@NotNull BoundingBox boundingBox) {
        return block.getBoundingBox().overlaps(boundingBox);
    }

    /**
     * Precise test: the box must overlap at least one of the pieces ComplexAABB gives for the
     * block, and passable blocks never collide.
     */
    public boolean collidesWith(@NotNull BoundingBox boundingBox) {
        return !block.isPassable() && !ComplexAABB.getOverlaps(boundingBox, ComplexAABB.get(block)).isEmpty();
    }

    /**
     * For each overlapped piece, casts a ray at most 0.25 long from the box center toward it,
     * ignoring fluids and passable blocks. Each ray that stops on a block face adds that face, so
     * the list may hold repeats or faces of a neighbouring block, and it is empty when nothing
     * overlaps.
     */
    public @NotNull List<BlockFace> getCollidedFaces(@NotNull BoundingBox boundingBox) {
        long t = System.nanoTime();
        List<BlockFace> hitFaces = new ArrayList<>();
        World world = block.getWorld();
        Location rayTraceOrigin = boundingBox.getCenter().toLocation(world);
        for (BoundingBox overlappedBoundingBox : ComplexAABB.getOverlaps(boundingBox, ComplexAABB.get(block))) {
            Vector rayTraceAngle = VectorMath.angleBetween(rayTraceOrigin.toVector(), overlappedBoundingBox.getCenter());
            RayTraceResult rayTraceResult = world.rayTraceBlocks(rayTraceOrigin, rayTraceAngle, 0.25, FluidCollisionMode.NEVER, true);
            if (rayTraceResult != null &&
                    rayTraceResult.getHitBlock() != null &&
                    rayTraceResult.getHitBlockFace() != null) {
                hitFaces.add(rayTraceResult.getHitBlockFace());
            }
        }
        t = System.nanoTime() - t;
        return hitFaces;
    }

    /**
     * Ray-free variant: for each overlapped piece, every axis on which the intersection center is
     * off the box center adds the face pointing back toward the box, so one piece adds at most
     * three faces.
     */
    public @NotNull List<BlockFace> _getCollidedFaces(@NotNull BoundingBox boundingBox) {
        long t = System.nanoTime();
        List<BlockFace> hitFaces = new ArrayList<>();
        for (BoundingBox overlappedBoundingBox : ComplexAABB.getOverlaps(boundingBox, ComplexAABB.get(block))) {
            BoundingBox intersection = overlappedBoundingBox.intersection(boundingBox);
            Vector intersectionCenter = intersection.getCenter();
            Vector boundingBoxCenter = boundingBox.getCenter();
            // Example: box center x 0.5 and intersection center x 0.9 put the block on the +x
            // side, so WEST, its face toward the box, is added. Equal centers add nothing for that
            // axis.
            if (intersectionCenter.getX() > boundingBoxCenter.getX()) {
                hitFaces.add(BlockFace.WEST);
            } else if (intersectionCenter.getX() < boundingBoxCenter.getX()) {
                hitFaces.add(BlockFace.EAST);
            }
            if (intersectionCenter.getZ() > boundingBoxCenter.getZ()) {
                hitFaces.add(BlockFace.NORTH);
            } else if (intersectionCenter.getZ() < boundingBoxCenter.getZ()) {
                hitFaces.add(BlockFace.SOUTH);
            }
            if (intersectionCenter.getY() > boundingBoxCenter.getY()) {
                hitFaces.add(BlockFace.DOWN);
            } else if (intersectionCenter.getY() < boundingBoxCenter.getY()) {
                hitFaces.add(BlockFace.UP);
            }
        }
        t = System.nanoTime() - t;
        return hitFaces;
    }
}
