// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPosition;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.IBlockState;
import net.minecraft.world.level.pathfinder.PathMode;

/**
 * Every query gives false or null and setters do nothing here, unlike the server.
 */
public class IBlockData {
    public Block b() { return null; }
    public boolean i() { return false; }
    public boolean a(Block block) { return false; }
    public boolean a(TagKey<Block> tag) { return false; }
    public boolean a(PathMode type) { return false; }
    public <T extends Comparable<T>, V extends T> IBlockData a(IBlockState<T> property, V value) { return null; }
    public void a(World level, BlockPosition pos, int flags) { }
    public void b(World level, BlockPosition pos, int flags) { }
}
