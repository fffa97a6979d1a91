// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.level;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.TileEntity;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.level.border.WorldBorder;
import org.bukkit.craftbukkit.v1_21_R7.CraftWorld;

public abstract class World implements IWorldReader {
    public CraftWorld getWorld() {
        return null;
    }
    public WorldBorder u() {
        return null;
    }
    public boolean a(BlockPosition arg0, IBlockData arg1, int arg2) {
        return false;
    }
    public void b(BlockPosition arg0, IBlockData arg1) {
    }
    public void b(TileEntity arg0) {
    }
    public void a(BlockPosition arg0, Block arg1) {
    }
}
