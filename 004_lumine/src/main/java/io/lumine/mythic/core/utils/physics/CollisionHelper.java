/*
 * Finds which block faces a moving bounding box is touching on the sides it moves toward. For each
 * axis with a nonzero velocity component, it builds a 0.001-thick slab just outside the box's
 * leading face, takes the block at the slab's centre and asks that block whether it collides with
 * the slab. A hit is recorded with the face of the block that was struck, so motion toward +X
 * gives WEST and upward motion gives DOWN. The result holds at most one entry per axis, in X, Z, Y
 * order, and is empty when nothing is touched or the velocity is zero.
 */
package io.lumine.mythic.core.utils.physics;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.bukkit.BukkitAdapter;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.util.BoundingBox;
import org.jetbrains.annotations.NotNull;

public class CollisionHelper {
    /**
     * The world comes from the position, not from the box, so the box must be given in that
     * world's block coordinates.
     */
    public static @NotNull List<PhysicsCollision> getCollisions(@NotNull AbstractVector velocity, @NotNull BoundingBox boundingBox, @NotNull AbstractLocation currentPosition) {
        World world = BukkitAdapter.adapt(currentPosition).getWorld();

        ArrayList<PhysicsCollision> physicsCollisions = new ArrayList<>();
        if (velocity.getX() > 0) { // WEST TEST
            // The box grows by 0.001 on its max-X side, and a copy is shifted one full width along
            // +X, so the two meet only in a slab from maxX to maxX+0.001. For a box spanning X 0.2
            // to 1.0, the slab runs from 1.0 to 1.001, its centre is at 1.0005 and the block
            // looked up is the one at X 1.
            BoundingBox expandedBoundingBox = boundingBox.clone().expand(0.0, 0.0, 0.0, 0.001, 0.0, 0.0);
            BoundingBox shiftedBoundingBox = boundingBox.clone().shift(boundingBox.getWidthX(), 0.0, 0.0);
            // The shifted copy always borders the grown side, so this holds whenever the box has
            // nonzero size on every axis. Only the block under the slab's centre is checked, so a
            // box straddling several blocks is tested at its middle alone.
            if (shiftedBoundingBox.overlaps(expandedBoundingBox)) {
                BoundingBox intersection = shiftedBoundingBox.intersection(expandedBoundingBox);
                PhysicsBlock block = new PhysicsBlock(intersection.getCenter().toLocation(world).getBlock());
                // Only a block that reports a collision with the slab is recorded, and otherwise
                // this axis adds nothing.
                if (block.collidesWith(intersection)) { // WEST
                    physicsCollisions.add(new PhysicsCollision(block.getBlock(), BlockFace.WEST));
                }
            }
        } else if (velocity.getX() < 0) { // EAST TEST
            // This mirrors the +X case: the slab sits just below minX and a hit is recorded as the
            // block's EAST face.
            BoundingBox expandedBoundingBox = boundingBox.clone().expand(0.001, 0.0, 0.0, 0.0, 0.0, 0.0);
            BoundingBox shiftedBoundingBox = boundingBox.clone().shift(-boundingBox.getWidthX(), 0.0, 0.0);
            if (shiftedBoundingBox.overlaps(expandedBoundingBox)) {
                BoundingBox intersection = shiftedBoundingBox.intersection(expandedBoundingBox);
                PhysicsBlock block = new PhysicsBlock(intersection.getCenter().toLocation(world).getBlock());
                if (block.collidesWith(intersection)) { // EAST
                    physicsCollisions.add(new PhysicsCollision(block.getBlock(), BlockFace.EAST));
                }
            }
        }

        if (velocity.getZ() > 0) { // NORTH TEST
            // Z uses the same slab method with the box's Z width: +Z motion records NORTH and -Z
            // records SOUTH.
            BoundingBox expandedBoundingBox = boundingBox.clone().expand(0.0, 0.0, 0.0, 0.0, 0.0, 0.001);
            BoundingBox shiftedBoundingBox = boundingBox.clone().shift(0.0, 0.0, boundingBox.getWidthZ());
            if (shiftedBoundingBox.overlaps(expandedBoundingBox)) {
                BoundingBox intersection = shiftedBoundingBox.intersection(expandedBoundingBox);
                PhysicsBlock block = new PhysicsBlock(intersection.getCenter().toLocation(world).getBlock());
                if (block.collidesWith(intersection)) { // NORTH
                    physicsCollisions.add(new PhysicsCollision(block.getBlock(), BlockFace.NORTH));
                }
            }
        } else if (velocity.getZ() < 0) { // SOUTH TEST
            BoundingBox expandedBoundingBox = boundingBox.clone().expand(0.0, 0.0, 0.001, 0.0, 0.0, 0.0);
            BoundingBox shiftedBoundingBox = boundingBox.clone().shift(0.0, 0.0, -boundingBox.getWidthZ());
            if (shiftedBoundingBox.overlaps(expandedBoundingBox)) {
                BoundingBox intersection = shiftedBoundingBox.intersection(expandedBoundingBox);
                PhysicsBlock block = new PhysicsBlock(intersection.getCenter().toLocation(world).getBlock());
                if (block.collidesWith(intersection)) { // SOUTH
                    physicsCollisions.add(new PhysicsCollision(block.getBlock(), BlockFace.SOUTH));
                }
            }
        }

        // Y is tested last, so a box moving diagonally into a corner lists its side contacts
        // before its floor or ceiling contact.
        if (velocity.getY() > 0) { // UP TEST
            BoundingBox expandedBoundingBox = boundingBox.clone().expand(0.0, 0.0, 0.0, 0.0, 0.001, 0.0);
            BoundingBox shiftedBoundingBox = boundingBox.clone().shift(0.0, boundingBox.getHeight(), 0.0);
            if (shiftedBoundingBox.overlaps(expandedBoundingBox)) {
                BoundingBox intersection = shiftedBoundingBox.intersection(expandedBoundingBox);
                PhysicsBlock block = new PhysicsBlock(intersection.getCenter().toLocation(world).getBlock());
                if (block.collidesWith(intersection)) { // hit the bottom face of the block above
                    physicsCollisions.add(new PhysicsCollision(block.getBlock(), BlockFace.DOWN));
                }
            }
        } else if (velocity.getY() < 0) { // DOWN TEST
            // This grows the box on both top and bottom, but the shifted copy lies wholly below,
            // so the intersection is still only the 0.001 slab under minY. A box resting at Y 64
            // gives a slab from 63.999 to 64, whose centre falls in the block at Y 63.
            BoundingBox expandedBoundingBox = boundingBox.clone().expand(0.0, 0.001, 0.0, 0.0, 0.001, 0.0);
            BoundingBox shiftedBoundingBox = boundingBox.clone().shift(0.0, -boundingBox.getHeight(), 0.0);
            if (shiftedBoundingBox.overlaps(expandedBoundingBox)) {
                BoundingBox intersection = shiftedBoundingBox.intersection(expandedBoundingBox);
                PhysicsBlock block = new PhysicsBlock(intersection.getCenter().toLocation(world).getBlock());
                if (block.collidesWith(intersection)) { // hit the top face of the block below
                    physicsCollisions.add(new PhysicsCollision(block.getBlock(), BlockFace.UP));
                }
            }
        }
        // Each call returns a fresh list, and an axis with zero velocity never contributes to it.
        return physicsCollisions;
    }

}
