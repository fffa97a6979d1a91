// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.world.level;

import io.papermc.paper.configuration.WorldConfiguration;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.IChunkAccess;

import org.bukkit.craftbukkit.v1_20_R1.CraftWorld;

public abstract class World implements IWorldReader {
    @Override
    public IBlockData a_(BlockPosition pos) { return null; }

    @Override
    public IChunkAccess a(int chunkX, int chunkZ, ChunkStatus status, boolean load) { return null; }

    public WorldBorder w_() { return null; }

    /**
     * Returns null here; the server returns the world's Bukkit wrapper.
     */
    public CraftWorld getWorld() { return null; }

    public WorldConfiguration paperConfig() { return null; }
}
