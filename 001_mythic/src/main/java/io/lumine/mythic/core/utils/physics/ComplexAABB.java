/*
 * Builds world-space axis-aligned boxes that approximate a block's collision shape, and tests a
 * box against such collections. The top-level get sends stairs-tagged materials to the Stair
 * handler and cauldrons to the Cauldron handler; every other block uses its own single bounding
 * box. Both handlers keep templates in block-local 0 to 1 coordinates, clone them per call and
 * then shift the clones to the block's location. getOverlaps and anyOverlap are meant to consume
 * that result with BoundingBox.overlaps.
 */
package io.lumine.mythic.core.utils.physics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Stairs;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;

/**
 * Utility class for AABB, and complex object sub-AABB
 */
public class ComplexAABB {

    /**
     * Gets the AABB for a block if it can be approximated
     * @param block Block to get AABB for
     * @return Axis-aligned bounding boxes
     */
    public static @NotNull Collection<BoundingBox> get(final @NotNull Block block) {
        // A fresh list is built on each call, so callers may add to or shift its boxes without
        // touching the shared templates in the handlers.
        final Collection<BoundingBox> AABBs = new ArrayList<>();

        // Get block material
        final Material type = block.getType();

        // Process the block if it is in our factory
        if (Tag.STAIRS.isTagged(type))
            AABBs.addAll(Stair.get(block));
        else if (type == Material.CAULDRON)
            AABBs.addAll(Cauldron.get(block));
        else
            AABBs.add(block.getBoundingBox());

        // Return AABBs
        return AABBs;
    }

    /**
     * Gets the overlaps between a bounding box and collection of bounding box.
     * @param a Base AABB
     * @param b AABBs to check against
     * @return AABBs in b that overlap in a, will be of size 0 to b.size
     */
    public static @NotNull Collection<BoundingBox> getOverlaps(final @NotNull BoundingBox a, final @NotNull Collection<BoundingBox> b) {
        // The returned boxes are the same instances held in b, kept in b's iteration order; for
        // example, with a spanning 0..1 on each axis, a box spanning 0.5..1.5 is returned while
        // one spanning 2..3 is dropped.
        final Collection<BoundingBox> AABBs = new ArrayList<>(Collections.emptyList());

        for (final BoundingBox _b : b)
            if (a.overlaps(_b))
                AABBs.add(_b);

        return AABBs;
    }

    /**
     * Checks if any bounding box overlaps with another.
     * @param a Base AABB
     * @param b AABBs to check against
     * @return True if any AABB in b overlap with a, false otherwise
     */
    public static boolean anyOverlap(final @NotNull BoundingBox a, final @NotNull Collection<BoundingBox> b) {
        // Stops at the first overlap; an empty b gives false.
        for (final BoundingBox _b : b)
            if (a.overlaps(_b))
                return true;

        return false;
    }


    /**
     * Handler for Cauldron blocks
     */
    public static class Cauldron {

        // Bounding boxes
        private static final BoundingBox BOTTOM_SLAB = new BoundingBox(0, 0, 0, 1, 0.25, 1);
        /**
         * Each wall is 0.125 thick and rises from the top of the 0.25-high floor to 1; BoundingBox
         * orders each corner pair per axis, so FACE_SOUTH spans z 0.875 to 1 and FACE_EAST spans x
         * 0.875 to 1.
         */
        private static final BoundingBox FACE_WEST = new BoundingBox(0, 0.25, 0, 0.125, 1, 1);
        private static final BoundingBox FACE_SOUTH = new BoundingBox(0, 0.25, 1, 1, 1, 0.875);
        private static final BoundingBox FACE_EAST = new BoundingBox(1, 0.25, 1, 0.875, 1, 0);
        private static final BoundingBox FACE_NORTH = new BoundingBox(1, 0.25, 0, 0, 1, 0.125);


        /**
         * Always returns five boxes, a floor and four walls, which leaves the inside of the
         * cauldron open.
         */
        public static @NotNull Collection<BoundingBox> get(final @NotNull Block block) {

            // Create array of copies so the shared boxes are not shifted
            final Collection<BoundingBox> AABBs = new ArrayList<>(
                    Arrays.asList(BOTTOM_SLAB.clone(), FACE_NORTH.clone(), FACE_EAST.clone(), FACE_SOUTH.clone(), FACE_WEST.clone())
            );

            // Make a vector for the location
            final Vector v = block.getLocation().toVector();
            // shift changes a box in place, which is why the templates were cloned first; a
            // cauldron at (10, 64, -3) gets a floor spanning x 10..11, y 64..64.25, z -3..-2.
            for (final BoundingBox o : AABBs)
                o.shift(v);

            // Return AABB
            return AABBs;
        }
    }

    /**
     * Handler for Stair blocks
     */
    public static class Stair {

        /**
         * Each strip covers half the block's footprint on the upper half (y 0.5..1); for example,
         * STRIP_NORTH spans z 0.5..1 across the full x width.
         */
        private static final BoundingBox STRIP_NORTH = new BoundingBox(0, 0.5, 0.5, 1, 1, 1);
        private static final BoundingBox STRIP_EAST = new BoundingBox(0, 0.5, 0, 0.5, 1, 1);
        private static final BoundingBox STRIP_SOUTH = new BoundingBox(0, 0.5, 0, 1, 1, 0.5);
        private static final BoundingBox STRIP_WEST = new BoundingBox(0.5, 0.5, 0, 1, 1, 1);

        /**
         * Each corner is a quarter of the footprint on the upper half, split at x 0.5 and z 0.5.
         */
        private static final BoundingBox CORNER_NORTH_EAST = new BoundingBox(0.5, 0.5, 0, 1, 1, 0.5);
        private static final BoundingBox CORNER_NORTH_WEST = new BoundingBox(0, 0.5, 0, 0.5, 1, 0.5);
        private static final BoundingBox CORNER_SOUTH_EAST = new BoundingBox(0.5, 0.5, 0.5, 1, 1, 1);
        private static final BoundingBox CORNER_SOUTH_WEST = new BoundingBox(0, 0.5, 0.5, 0.5, 1, 1);

        /**
         * The full-footprint half-height base; which one is used depends on whether the stair is
         * upside down.
         */
        private static final BoundingBox SLAB_BOTTOM = new BoundingBox(0, 0, 0, 1, 0.5, 1);
        private static final BoundingBox SLAB_TOP = new BoundingBox(0, 0.5, 0, 1, 1, 1);

        public static @NotNull Collection<BoundingBox> get(final @NotNull Block block) {

            final Collection<BoundingBox> AABBs = new ArrayList<>(Collections.emptyList());
            final BlockData data = block.getBlockData();
            // The cast throws if the block data is not Stairs; ComplexAABB.get only routes
            // stairs-tagged materials here.
            final Stairs.Shape shape = ((Stairs) data).getShape();

            // The opposite of the facing picks the templates; a facing outside the four horizontal
            // cases adds no step parts, leaving only the slab.
            switch (((Stairs) data).getFacing().getOppositeFace()) {
                case NORTH:

                    switch (shape) {
                        case STRAIGHT:
                            AABBs.add(STRIP_NORTH.clone());
                            break;

                        // Inner shapes add the strip plus a corner from the other half, forming an
                        // L; for NORTH with INNER_LEFT that is z 0.5..1 plus x 0.5..1, z 0..0.5.
                        case INNER_LEFT:
                            AABBs.add(STRIP_NORTH.clone());
                            AABBs.add(CORNER_NORTH_EAST.clone());
                            break;

                        case INNER_RIGHT:
                            AABBs.add(STRIP_NORTH.clone());
                            AABBs.add(CORNER_NORTH_WEST.clone());
                            break;

                        // Outer shapes keep only a single corner; here it is x 0.5..1, z 0.5..1,
                        // which lies inside STRIP_NORTH's area.
                        case OUTER_LEFT:
                            AABBs.add(CORNER_SOUTH_EAST.clone());
                            break;

                        case OUTER_RIGHT:
                            AABBs.add(CORNER_SOUTH_WEST.clone());
                            break;
                    }
                    break;

                case EAST:
                    switch (shape) {
                        case STRAIGHT:
                            AABBs.add(STRIP_EAST.clone());
                            break;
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
                    }
                    break;

                case SOUTH:
                    switch (shape) {
                        case STRAIGHT:
                            AABBs.add(STRIP_SOUTH.clone());
                            break;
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
                    }

                    break;

                case WEST:
                    switch (shape) {
                        case STRAIGHT:
                            AABBs.add(STRIP_WEST.clone());
                            break;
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

                    }
                    break;

            }

            // Upside-down stairs: move the step parts down and use the top slab
            if (((Stairs) data).getHalf() == Bisected.Half.TOP) {
                // Moves the step parts from y 0.5..1 down to y 0..0.5 so they hang under the top
                // slab.
                for (final BoundingBox o : AABBs)
                    o.shift(0, -0.5, 0);

                AABBs.add(SLAB_TOP.clone());
            } else
                AABBs.add(SLAB_BOTTOM.clone());


            // The world offset is applied last, so the half-height shift above is done in
            // block-local coordinates first.
            final Vector v = block.getLocation().toVector();
            for (final BoundingBox o : AABBs)
                o.shift(v);

            // For a horizontal facing this holds two or three boxes, one of them always the slab.
            return AABBs;
        }
    }
}
