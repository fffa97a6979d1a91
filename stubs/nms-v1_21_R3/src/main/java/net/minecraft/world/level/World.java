// Stand-in of the server's internals (v1_21_R3).
package net.minecraft.world.level;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.level.border.WorldBorder;
import org.bukkit.craftbukkit.v1_21_R3.CraftWorld;
import org.spigotmc.SpigotWorldConfig;

public abstract class World implements IWorldReader {
    public SpigotWorldConfig spigotConfig;
    /**
     * In this stub, getWorld returns null and spigotConfig is never set, unlike the server.
     */
    public CraftWorld getWorld() { return null; }
    public WorldBorder F_() { return null; }
    public IBlockData a_(BlockPosition pos) { return null; }
}
