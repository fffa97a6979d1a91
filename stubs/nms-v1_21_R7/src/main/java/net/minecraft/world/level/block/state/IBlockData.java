// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPosition;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.IBlockState;
import net.minecraft.world.level.pathfinder.PathMode;

public class IBlockData {
    public Block b() {
        return null;
    }
    public boolean a(Block arg0) {
        return false;
    }
    public boolean a(TagKey<Block> arg0) {
        return false;
    }
    public boolean a(PathMode arg0) {
        return false;
    }
    public boolean l() {
        return false;
    }
    public <T extends Comparable<T>> IBlockData b(IBlockState<T> arg0, T arg1) {
        return null;
    }
    public void a(World arg0, BlockPosition arg1, int arg2) {
    }
    public void b(World arg0, BlockPosition arg1, int arg2) {
    }
}
