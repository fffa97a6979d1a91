// Stand-in for the server API (org.bukkit.block.Block): one block of a world.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface Block {

    Material getType();

    void setType(Material type);

    void setType(Material type, boolean applyPhysics);

    BlockData getBlockData();

    void setBlockData(BlockData data);

    void setBlockData(BlockData data, boolean applyPhysics);

    BlockState getState();

    Block getRelative(int modX, int modY, int modZ);

    Block getRelative(BlockFace face);

    Block getRelative(BlockFace face, int distance);

    BlockFace getFace(Block block);

    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    Location getLocation(Location loc);

    Chunk getChunk();

    boolean isEmpty();

    boolean isLiquid();

    boolean isPassable();

    boolean isSolid();

    boolean breakNaturally();

    long getBlockKey();

    Biome getBiome();

    void setBiome(Biome biome);

    double getTemperature();

    double getHumidity();

    byte getLightLevel();

    byte getLightFromSky();

    byte getLightFromBlocks();

    org.bukkit.util.BoundingBox getBoundingBox();

    org.bukkit.util.RayTraceResult rayTrace(Location start, org.bukkit.util.Vector direction, double maxDistance, org.bukkit.FluidCollisionMode fluidCollisionMode);

    default boolean isBuildable() {
        return getType().isSolid();
    }

    default boolean isReplaceable() {
        // Only air and liquids count here, while the server also lets replaceable plants and
        // similar blocks be replaced.
        return getType().isAir() || isLiquid();
    }

    boolean breakNaturally(org.bukkit.inventory.ItemStack tool);

    default boolean breakNaturally(boolean triggerEffect) {
        // triggerEffect is ignored here; in Paper, true also plays the block-break effect.
        return breakNaturally();
    }

    boolean applyBoneMeal(BlockFace face);

    java.util.Collection<org.bukkit.inventory.ItemStack> getDrops();

    java.util.Collection<org.bukkit.inventory.ItemStack> getDrops(org.bukkit.inventory.ItemStack tool);
}
