/*
 * Builds the list of world-space boxes that make up a block's solid shape, and filters such lists
 * by overlap. Stairs and cauldrons, whose shapes are not a single box, are assembled from fixed
 * unit-cube pieces in block-local coordinates; these are cloned, arranged by the block's state and
 * then shifted to the block's location. Any other block contributes the single box the server
 * reports. getOverlaps then keeps the pieces a given box touches, so callers can test against each
 * piece separately.
 */
package io.lumine.mythic.core.utils.physics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Stairs;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;

public class ComplexAABB {
    public static @NotNull Collection<BoundingBox> get(@NotNull Block block) {
        ArrayList<BoundingBox> AABBs = new ArrayList<>(Collections.emptyList());
        // Dispatch is by material: any type whose name contains STAIR goes to Stair, exactly
        // CAULDRON goes to Cauldron, and everything else yields one box, so the returned list
        // always has at least one entry.
        if (block.getType().toString().contains("STAIR")) {
            AABBs.addAll(Stair.get(block));
        } else if (block.getType() == Material.CAULDRON) {
            AABBs.addAll(Cauldron.get(block));
        } else {
            AABBs.add(block.getBoundingBox());
        }
        return AABBs;
    }

    /**
     * Keeps candidates in their original order in a new list without changing them, and an empty
     * input gives an empty result.
     */
    public static @NotNull Collection<BoundingBox> getOverlaps(@NotNull BoundingBox boundingBox, @NotNull Collection<BoundingBox> boxes) {
        ArrayList<BoundingBox> AABBs = new ArrayList<>(Collections.emptyList());
        for (BoundingBox candidate : boxes) {
            // Boxes that merely share a face are skipped, because Bukkit's overlap test uses
            // strict comparisons.
            if (!boundingBox.overlaps(candidate)) continue;
            AABBs.add(candidate);
        }
        return AABBs;
    }

    public static class Stair {
        /**
         * Pieces are in block-local units. Each STRIP is a half-block bar on the upper half, each
         * CORNER a quarter-block column on the upper half, and the two SLABs fill the lower or
         * upper half of the cube; STRIP_NORTH, for example, spans Z 0.5 to 1 at Y 0.5 to 1.
         */
        private static final BoundingBox STRIP_NORTH = new BoundingBox(0D, .5D, .5D, 1D, 1D, 1D),
                STRIP_EAST = new BoundingBox(0D, .5D, 0D, .5D, 1D, 1D),
                STRIP_SOUTH = new BoundingBox(0D, .5D, 0D, 1D, 1D, .5D),
                STRIP_WEST = new BoundingBox(.5D, .5D, 0D, 1D, 1D, 1D),

                CORNER_NORTH_EAST = new BoundingBox(.5D, .5D, 0D, 1D, 1D, .5D),
                CORNER_NORTH_WEST = new BoundingBox(0D, .5D, 0D, .5D, 1D, .5D),
                CORNER_SOUTH_EAST = new BoundingBox(.5D, .5D, .5D, 1D, 1D, 1D),
                CORNER_SOUTH_WEST = new BoundingBox(0D, .5D, .5D, .5D, 1D, 1D),

                SLAB_BOTTOM = new BoundingBox(0D, 0D, 0D, 1D, .5D, 1D),
                SLAB_TOP = new BoundingBox(0D, .5D, 0D, 1D, 1D, 1D);

        public static @NotNull Collection<BoundingBox> get(@NotNull Block block) {
            ArrayList<BoundingBox> AABBs = new ArrayList<>(Collections.emptyList());
            BlockData data = block.getBlockData();
            // The cast requires the block's data to be Stairs, and data of any other kind throws
            // ClassCastException.
            Stairs.Shape shape = ((Stairs) data).getShape();
            // The piece is chosen by the side opposite the facing, so with facing SOUTH the case
            // is NORTH, and a STRAIGHT stair there gets STRIP_NORTH. INNER shapes add a corner to
            // the strip, while OUTER shapes keep only a corner.
            switch (((Stairs) data).getFacing().getOppositeFace()) {
                case NORTH:
                    switch (shape) {
                        case INNER_LEFT:
                            // Every piece is cloned because the shifts below change a box in
                            // place, and the shared constants must stay at block-local
                            // coordinates.
                            AABBs.add(STRIP_NORTH.clone());
                            AABBs.add(CORNER_NORTH_EAST.clone());
                            break;
                        case INNER_RIGHT:
                            AABBs.add(STRIP_NORTH.clone());
                            AABBs.add(CORNER_NORTH_WEST.clone());
                            break;
                        case OUTER_LEFT:
                            AABBs.add(CORNER_SOUTH_EAST.clone());
                            break;
                        case OUTER_RIGHT:
                            AABBs.add(CORNER_SOUTH_WEST.clone());
                            break;
                        case STRAIGHT:
                            AABBs.add(STRIP_NORTH.clone());
                            break;
                    }
                    break;
                case EAST:
                    switch (shape) {
                        case INNER_LEFT:
                            AABBs.add(STRIP_EAST.clone());
                            AABBs.add(CORNER_SOUTH_EAST.clone());
                            break;
                        case INNER_RIGHT:
                            AABBs.add(STRIP_EAST.clone());
                            AABBs.add(CORNER_NORTH_EAST.clone());
                            break;
                        case OUTER_LEFT:
                            AABBs.add(CORNER_SOUTH_WEST.clone());
                            break;
                        case OUTER_RIGHT:
                            AABBs.add(CORNER_NORTH_WEST.clone());
                            break;
                        case STRAIGHT:
                            AABBs.add(STRIP_EAST.clone());
                            break;
                    }
                    break;
                case SOUTH:
                    switch (shape) {
                        case INNER_LEFT:
                            AABBs.add(STRIP_SOUTH.clone());
                            AABBs.add(CORNER_SOUTH_WEST.clone());
                            break;
                        case INNER_RIGHT:
                            AABBs.add(STRIP_SOUTH.clone());
                            AABBs.add(CORNER_SOUTH_EAST.clone());
                            break;
                        case OUTER_LEFT:
                            AABBs.add(CORNER_NORTH_WEST.clone());
                            break;
                        case OUTER_RIGHT:
                            AABBs.add(CORNER_NORTH_EAST.clone());
                            break;
                        case STRAIGHT:
                            AABBs.add(STRIP_SOUTH.clone());
                            break;
                    }
                    break;
                case WEST:
                    switch (shape) {
                        case INNER_LEFT:
                            AABBs.add(STRIP_WEST.clone());
                            AABBs.add(CORNER_NORTH_WEST.clone());
                            break;
                        case INNER_RIGHT:
                            AABBs.add(STRIP_WEST.clone());
                            AABBs.add(CORNER_SOUTH_WEST.clone());
                            break;
                        case OUTER_LEFT:
                            AABBs.add(CORNER_NORTH_EAST.clone());
                            break;
                        case OUTER_RIGHT:
                            AABBs.add(CORNER_SOUTH_EAST.clone());
                            break;
                        case STRAIGHT:
                            AABBs.add(STRIP_WEST.clone());
                            break;
                    }
                    break;
            }
            // For an upside-down stair the upper-half pieces move down to Y 0 to 0.5 and the full
            // slab goes on top; otherwise the slab fills the bottom half beneath them.
            if (((Stairs) data).getHalf() == Bisected.Half.TOP) {
                for (BoundingBox o : AABBs) {
                    o.shift(0D, -0.5D, 0D);
                }
                AABBs.add(SLAB_TOP.clone());
            } else {
                AABBs.add(SLAB_BOTTOM.clone());
            }
            // Shifting by the block's corner turns local boxes into world boxes: STRIP_NORTH for
            // the block at (10, 64, -3) ends up spanning X 10 to 11, Y 64.5 to 65 and Z -2.5 to
            // -2.
            Vector v = block.getLocation().toVector();
            for (BoundingBox o : AABBs) {
                o.shift(v);
            }
            return AABBs;
        }
    }

    public static class Cauldron {

        /**
         * The floor is a quarter block high and each wall is 0.125 thick, from Y 0.25 to 1. Some
         * walls list their corners out of order, which still works because BoundingBox keeps the
         * smaller and larger value on each axis, so FACE_SOUTH spans Z 0.875 to 1.
         */
        private static final BoundingBox BOTTOM_SLAB = new BoundingBox(0D, 0D, 0D, 1D, .25D, 1D),
                FACE_WEST = new BoundingBox(0D, .25D, 0D, .125D, 1D, 1D),
                FACE_SOUTH = new BoundingBox(0D, .25D, 1D, 1D, 1D, .875D),
                FACE_EAST = new BoundingBox(1D, .25D, 1D, .875D, 1D, 0D),
                FACE_NORTH = new BoundingBox(1D, .25D, 0D, 0D, 1D, .125D);

        public static @NotNull Collection<BoundingBox> get(@NotNull Block block) {
            // There are always five pieces, and the basin between the walls has no box, so a box
            // inside it overlaps none of them unless it reaches the floor or a wall.
            ArrayList<BoundingBox> AABBs = new ArrayList<>(Arrays.asList(BOTTOM_SLAB.clone(), FACE_NORTH.clone(), FACE_EAST.clone(), FACE_SOUTH.clone(), FACE_WEST.clone()));

            // As with stairs, only the clones are shifted, so the constants stay in block-local
            // coordinates.
            Vector v = block.getLocation().toVector();
            for (BoundingBox o : AABBs) {
                o.shift(v);
            }

            return AABBs;
        }
    }
}
