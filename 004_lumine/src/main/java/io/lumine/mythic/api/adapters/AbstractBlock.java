package io.lumine.mythic.api.adapters;

import io.lumine.mythic.api.volatilecode.virtual.PacketFallingBlock;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

/**
 * A block type with its state, that can be placed at a location, compared with the block at a
 * location, and shown as a packet-only falling block. The type checks read the block data.
 */
public abstract class AbstractBlock {

    public abstract void set(AbstractLocation location);

    public abstract void set(AbstractLocation location, boolean physics);

    public abstract boolean matches(AbstractLocation location);

    public abstract PacketFallingBlock createFakeEntity(AbstractLocation location);

    /**
     * The block's data; null when the block is not known.
     */
    public abstract BlockData getBlockData();

    /**
     * Null when the data is null, so the LAVA and WATER checks answer false for an unknown block.
     */
    private Material material() {
        BlockData data = getBlockData();
        return data == null ? null : data.getMaterial();
    }

    public boolean isAir() {
        Material material = material();
        // A block with no data counts as air here.
        return material == null || material.isAir();
    }

    public boolean isOccluding() {
        BlockData data = getBlockData();
        return data != null && data.isOccluding();
    }

    public boolean isLiquid() {
        // Only the WATER and LAVA materials count, so a waterlogged block is not liquid.
        return isWater() || isLava();
    }

    public boolean isLava() {
        return material() == Material.LAVA;
    }

    public boolean isWater() {
        return material() == Material.WATER;
    }

    /**
     * Stands for a block name that names no block: it places nothing, matches nothing and has no
     * data.
     */
    public static class InvalidBlock extends AbstractBlock {

        @Override
        public void set(AbstractLocation location) {
        }

        @Override
        public void set(AbstractLocation location, boolean physics) {
        }

        @Override
        public boolean matches(AbstractLocation location) {
            return false;
        }

        @Override
        public PacketFallingBlock createFakeEntity(AbstractLocation location) {
            return null;
        }

        @Override
        public BlockData getBlockData() {
            return null;
        }

        /**
         * Overridden to false because the base method would call a block with null data air; a
         * name that names no block must not pass air checks.
         */
        @Override
        public boolean isAir() {
            return false;
        }
    }
}
