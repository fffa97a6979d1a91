// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPosition;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.IWorldReader;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.IBlockState;
import net.minecraft.world.level.pathfinder.PathMode;

public abstract class IBlockData extends BlockState {
    public Block b() {
        return null;
    }

    public boolean a(Block block) {
        return false;
    }

    public boolean a(TagKey<Block> tag) {
        return false;
    }

    public <T> IBlockData a(IBlockState<T> property, T value) {
        return null;
    }

    public boolean a(IWorldReader level, BlockPosition pos, PathMode type) {
        return false;
    }

    public void a(World level, BlockPosition pos, int flags) {
    }

    public void b(World level, BlockPosition pos, int flags) {
    }
}
