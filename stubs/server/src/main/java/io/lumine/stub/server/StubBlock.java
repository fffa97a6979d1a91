// Stand-in for the server API (Block): a position in a StubWorld, whose type the world keeps.
package io.lumine.stub.server;

import java.util.Objects;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;

public class StubBlock implements Block {

    private final StubWorld world;
    private final int x;
    private final int y;
    private final int z;

    public StubBlock(StubWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Material getType() {
        return world.getType(x, y, z);
    }

    @Override
    public void setType(Material type) {
        setType(type, true);
    }

    @Override
    public void setType(Material type, boolean applyPhysics) {
        if (!type.isBlock()) {
            throw new IllegalArgumentException("Material must be a block: " + type);
        }
        // The applyPhysics flag is ignored, so no neighbour updates or physics run, unlike on the
        // server.
        world.setType(x, y, z, type);
    }

    @Override
    public BlockData getBlockData() {
        // This data carries only the material, so block states such as facing or waterlogged,
        // which the server keeps, are lost.
        return new StubBlockData(getType());
    }

    @Override
    public void setBlockData(BlockData data) {
        setType(data.getMaterial());
    }

    @Override
    public void setBlockData(BlockData data, boolean applyPhysics) {
        setType(data.getMaterial(), applyPhysics);
    }

    @Override
    public BlockState getState() {
        return StubTileState.of(this);
    }

    @Override
    public Block getRelative(int modX, int modY, int modZ) {
        return world.getBlockAt(x + modX, y + modY, z + modZ);
    }

    @Override
    public Block getRelative(BlockFace face) {
        return getRelative(face, 1);
    }

    @Override
    public Block getRelative(BlockFace face, int distance) {
        return getRelative(face.getModX() * distance, face.getModY() * distance, face.getModZ() * distance);
    }

    @Override
    public BlockFace getFace(Block block) {
        for (BlockFace face : BlockFace.values()) {
            if (x + face.getModX() == block.getX() && y + face.getModY() == block.getY() && z + face.getModZ() == block.getZ()) {
                return face;
            }
        }
        return null;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public Location getLocation(Location loc) {
        if (loc != null) {
            loc.setWorld(world);
            loc.set(x, y, z);
            loc.setYaw(0);
            loc.setPitch(0);
        }
        return loc;
    }

    @Override
    public Chunk getChunk() {
        return world.getChunkAt(this);
    }

    @Override
    public boolean isEmpty() {
        return getType().isAir();
    }

    @Override
    public boolean isLiquid() {
        return getType() == Material.WATER || getType() == Material.LAVA;
    }

    @Override
    public boolean isPassable() {
        return !getType().isSolid();
    }

    @Override
    public boolean isSolid() {
        return getType().isSolid();
    }

    @Override
    public boolean breakNaturally() {
        if (isEmpty()) {
            return false;
        }
        // The block is cleared without dropping any items, whereas the server drops them; only the
        // overload that takes a tool drops anything here.
        setType(Material.AIR);
        return true;
    }

    @Override
    public long getBlockKey() {
        return ((long) x & 0x7FFFFFF) | (((long) z & 0x7FFFFFF) << 27) | ((long) y << 54);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StubBlock)) {
            return false;
        }
        StubBlock other = (StubBlock) obj;
        return world == other.world && x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, y, z);
    }

    @Override
    public String toString() {
        return "StubBlock{world=" + world.getName() + ",x=" + x + ",y=" + y + ",z=" + z + ",type=" + getType() + "}";
    }

    @Override
    public org.bukkit.block.Biome getBiome() {
        return world.getBiome(x, y, z);
    }

    @Override
    public void setBiome(org.bukkit.block.Biome biome) {
        world.setBiome(x, y, z, biome);
    }

    @Override
    public double getTemperature() {
        return getBiome().getTemperature();
    }

    @Override
    public double getHumidity() {
        // These fixed values stand in for the biome's downfall, which the server reports per
        // biome.
        return getBiome() == org.bukkit.block.Biome.DESERT ? 0 : 0.4;
    }

    @Override
    public byte getLightLevel() {
        return (byte) Math.max(getLightFromSky(), getLightFromBlocks());
    }

    @Override
    public byte getLightFromSky() {
        // Sky light is 15 above the column's highest block and 0 at or below it, with no spreading
        // or time of day as the server computes.
        return (byte) (y > world.getHighestBlockYAt(x, z) ? 15 : 0);
    }

    @Override
    public byte getLightFromBlocks() {
        // Only a fixed set of emitters gives 15, and everything else gives 0; light spread from
        // neighbouring blocks, which the server counts, is ignored here.
        Material type = getType();
        String name = type.name();
        if (type == Material.LAVA || type == Material.GLOWSTONE || type == Material.SEA_LANTERN || type == Material.BEACON
                || name.endsWith("TORCH") || name.endsWith("LANTERN") || name.endsWith("FIRE") || name.endsWith("CAMPFIRE")
                || type == Material.JACK_O_LANTERN || type == Material.END_ROD) {
            return 15;
        }
        return 0;
    }

    @Override
    public org.bukkit.util.BoundingBox getBoundingBox() {
        Material type = getType();
        if (type.isAir() || isLiquid() || !type.isSolid()) {
            return new org.bukkit.util.BoundingBox(x, y, z, x, y, z);
        }
        return org.bukkit.util.BoundingBox.of(this);
    }

    @Override
    public org.bukkit.util.RayTraceResult rayTrace(Location start, org.bukkit.util.Vector direction, double maxDistance, org.bukkit.FluidCollisionMode fluidCollisionMode) {
        Material type = getType();
        if (type.isAir() || (isLiquid() && fluidCollisionMode == org.bukkit.FluidCollisionMode.NEVER)) {
            return null;
        }
        org.bukkit.util.RayTraceResult hit = org.bukkit.util.BoundingBox.of(this).rayTrace(start.toVector(), direction, maxDistance);
        return hit == null ? null : new org.bukkit.util.RayTraceResult(hit.getHitPosition(), this, hit.getHitBlockFace());
    }

    @Override
    public boolean breakNaturally(org.bukkit.inventory.ItemStack tool) {
        if (isEmpty()) {
            return false;
        }
        for (org.bukkit.inventory.ItemStack drop : getDrops(tool)) {
            world.dropItemNaturally(getLocation().add(0.5, 0.5, 0.5), drop);
        }
        setType(Material.AIR);
        return true;
    }

    @Override
    public boolean applyBoneMeal(BlockFace face) {
        Material type = getType();
        String name = type.name();
        if (type == Material.GRASS_BLOCK || name.endsWith("_SAPLING") || type == Material.WHEAT || type == Material.CARROTS
                || type == Material.POTATOES || type == Material.BEETROOTS) {
            // Success is reported without growing anything, whereas the server actually applies
            // the growth.
            return true;
        }
        return false;
    }

    @Override
    public java.util.Collection<org.bukkit.inventory.ItemStack> getDrops() {
        Material type = getType();
        java.util.List<org.bukkit.inventory.ItemStack> drops = new java.util.ArrayList<>();
        if (!type.isAir() && type.isItem() && !isLiquid()) {
            drops.add(new org.bukkit.inventory.ItemStack(type));
        }
        return drops;
    }

    @Override
    public java.util.Collection<org.bukkit.inventory.ItemStack> getDrops(org.bukkit.inventory.ItemStack tool) {
        // The tool is ignored and each item-form block drops itself, where the server uses loot
        // tables that depend on the tool.
        return getDrops();
    }
}
