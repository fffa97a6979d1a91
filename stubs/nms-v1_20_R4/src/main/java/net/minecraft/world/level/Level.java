// Stand-in of the server's internals (v1_20_R4).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;

import org.bukkit.craftbukkit.v1_20_R4.CraftWorld;

public abstract class Level implements LevelReader {
    public CraftWorld getWorld() {
        return null;
    }

    public WorldBorder C_() {
        return null;
    }

    /**
     * Always null, unlike the server, which returns the state there.
     */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        return null;
    }
}
