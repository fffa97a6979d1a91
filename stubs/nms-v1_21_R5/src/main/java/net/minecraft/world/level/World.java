// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.level;

import net.minecraft.world.level.border.WorldBorder;

import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;

public class World implements IWorldReader {
    /**
     * Null here, unlike the server.
     */
    public CraftWorld getWorld() {
        return null;
    }

    public WorldBorder F_() {
        return null;
    }
}
