// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.level;

import net.minecraft.world.level.border.WorldBorder;
import org.bukkit.craftbukkit.v1_21_R7.CraftWorld;

public abstract class World implements IWorldReader {
    /**
     * Always null; the real one returns the Bukkit world.
     */
    public CraftWorld getWorld() {
        return null;
    }
    public WorldBorder w() {
        return null;
    }
}
