// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.level;

import io.papermc.paper.configuration.WorldConfiguration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.TileEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;

import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;

public abstract class World implements IWorldReader, LevelReader {
    /**
     * Returns null here, whereas CraftBukkit gives the level's CraftWorld.
     */
    public CraftWorld getWorld() {
        return null;
    }

    public WorldConfiguration paperConfig() {
        return null;
    }

    public WorldBorder D_() {
        return null;
    }

    @Override
    public IBlockData a_(BlockPosition pos) {
        return null;
    }

    /**
     * Returns null, unlike the game, which gives the block state at the position.
     */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        return null;
    }

    @Override
    public ChunkAccess a(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        return null;
    }

    public boolean a(BlockPosition pos, IBlockData state, int flags) {
        return false;
    }

    public void a(BlockPosition pos, IBlockData state) {
    }

    public void a(BlockPosition pos, Block block) {
    }

    public void b(BlockPosition pos, Block block) {
    }

    public void a(TileEntity blockEntity) {
    }
}
