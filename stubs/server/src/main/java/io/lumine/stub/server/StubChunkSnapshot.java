// Stand-in for the server API (ChunkSnapshot implementation): the block types of one chunk, copied when taken.
package io.lumine.stub.server;

import org.bukkit.ChunkSnapshot;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class StubChunkSnapshot implements ChunkSnapshot {

    private final int x;
    private final int z;
    private final String worldName;
    private final int minY;
    private final Material[][][] types;
    private final int[][] highest = new int[16][16];
    private final long time;

    public StubChunkSnapshot(org.bukkit.Chunk chunk) {
        World world = chunk.getWorld();
        this.x = chunk.getX();
        this.z = chunk.getZ();
        this.worldName = world.getName();
        this.minY = world.getMinHeight();
        int height = world.getMaxHeight() - minY;
        this.types = new Material[16][height][16];
        for (int bx = 0; bx < 16; bx++) {
            for (int bz = 0; bz < 16; bz++) {
                highest[bx][bz] = minY;
                for (int i = 0; i < height; i++) {
                    Material type = chunk.getBlock(bx, minY + i, bz).getType();
                    types[bx][i][bz] = type;
                    if (!type.isAir()) {
                        highest[bx][bz] = minY + i;
                    }
                }
            }
        }
        this.time = world.getFullTime();
    }

    @Override public int getX() { return x; }
    @Override public int getZ() { return z; }
    @Override public String getWorldName() { return worldName; }

    @Override
    public Material getBlockType(int bx, int by, int bz) {
        int i = by - minY;
        if (i < 0 || i >= types[0].length) {
            return Material.VOID_AIR;
        }
        return types[bx & 15][i][bz & 15];
    }

    @Override
    public BlockData getBlockData(int bx, int by, int bz) {
        // Only block types were captured, so this data has no properties, unlike a server snapshot
        // that keeps full block states.
        return new StubBlockData(getBlockType(bx, by, bz));
    }

    @Override
    public int getHighestBlockYAt(int bx, int bz) {
        return highest[bx & 15][bz & 15];
    }

    @Override
    public long getCaptureFullTime() {
        return time;
    }

    @Override
    public boolean isSectionEmpty(int sy) {
        for (int bx = 0; bx < 16; bx++) {
            for (int by = sy << 4; by < (sy << 4) + 16; by++) {
                for (int bz = 0; bz < 16; bz++) {
                    if (!getBlockType(bx, by, bz).isAir()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
