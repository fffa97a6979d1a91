// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.world.level;

import io.papermc.paper.configuration.WorldConfiguration;
import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.TileEntity;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.level.border.WorldBorder;
import org.bukkit.craftbukkit.v1_21_R1.CraftWorld;
import org.spigotmc.SpigotWorldConfig;

/**
 * Config fields and getters give null and the block setters change nothing, unlike the server's
 * level, which reads and writes its chunks.
 */
public abstract class World implements IWorldReader {
    public SpigotWorldConfig spigotConfig;
    public CraftWorld getWorld() { return null; }
    public WorldConfiguration paperConfig() { return null; }
    public WorldBorder C_() { return null; }
    public IBlockData a_(BlockPosition pos) { return null; }
    public boolean a(BlockPosition pos, IBlockData state, int flags) { return false; }
    public void a(BlockPosition pos, IBlockData state) { }
    public void a(BlockPosition pos, Block block) { }
    public void a(TileEntity blockEntity) { }
    public void b(BlockPosition pos, Block block) { }
}
