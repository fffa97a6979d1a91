/*
 * Wraps one Bukkit BlockData as the platform's block value. An instance is built from a world
 * location, a namespaced type string, a Material or ready-made data. It can then be written into
 * the world at a location, compared with world blocks, or queried for material traits. The data
 * field is final, so one instance always carries the same data object, and set and
 * createFakeEntity both hand out that object.
 */
package io.lumine.mythic.bukkit.adapters;

import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.volatilecode.virtual.PacketFallingBlock;
import io.lumine.mythic.bukkit.BukkitAdapter;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

public class BukkitBlock extends AbstractBlock {
    private final @Getter BlockData blockData;

    public static BukkitBlock get(AbstractLocation location) {
        // Converts the abstract location to a Bukkit one and wraps the block data found there.
        return new BukkitBlock(BukkitAdapter.adapt(location).getBlock().getBlockData());
    }

    public BukkitBlock(String type) {
        // A bare name gets the vanilla namespace and is lower-cased, so "Stone" becomes
        // "minecraft:stone". A name that already has a colon is used exactly as given.
        if (!type.contains(":")) {
            type = "minecraft:" + type.toLowerCase();
        }
        // Registry.BLOCK.get returns null for an unknown key, so an unknown name makes this
        // constructor throw instead of producing a block.
        this.blockData = Registry.BLOCK.get(NamespacedKey.fromString(type)).createBlockData();
    }

    public BukkitBlock(Material material) {
        this.blockData = material.createBlockData();
    }

    public BukkitBlock(BlockData blockData) {
        this.blockData = blockData;
    }

    /**
     * Delegates with physics enabled.
     */
    @Override
    public void set(AbstractLocation location) {
        set(location, true);
    }

    @Override
    public void set(AbstractLocation location, boolean physics) {
        Location l = BukkitAdapter.adapt(location);
        l.getBlock().setBlockData(this.blockData, physics);
    }

    @Override
    public boolean matches(AbstractLocation location) {
        // The world block's data is the receiver and this instance's data is the argument of
        // BlockData.matches.
        return BukkitAdapter.adapt(location).getBlock().getBlockData().matches(this.blockData);
    }

    public boolean matches(Block block) {
        return block.getBlockData().matches(this.blockData);
    }
    
    @Override
    public boolean isAir() {
        return this.blockData.getMaterial().isAir();
    }
    
    @Override
    public boolean isOccluding() {
    	return this.blockData.isOccluding();
    }

    @Override
    public boolean isLiquid() {
        // Only the WATER and LAVA materials count as liquid here.
        return this.blockData.getMaterial() == Material.WATER || this.blockData.getMaterial() == Material.LAVA;
    }

    @Override
    public boolean isLava() {
        return this.blockData.getMaterial() == Material.LAVA;
    }

    @Override
    public boolean isWater() {
        return this.blockData.getMaterial() == Material.WATER;
    }

    @Override
    public PacketFallingBlock createFakeEntity(AbstractLocation location) {
        return new PacketFallingBlock<>(location, this.blockData);
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof BukkitBlock) {
            BukkitBlock block = (BukkitBlock) o;
            return block.getBlockData().matches(this.blockData);
        } else if(o instanceof String) {
            String string = (String) o;
            // A string is compared with the material's enum name, ignoring case. For example,
            // "stone" equals any instance whose material is STONE, whatever its other states.
            return this.blockData.getMaterial().toString().equalsIgnoreCase(string);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.blockData.hashCode();
    }
}
