// Stand-in of the server's internals (v1_21_R6).
package org.bukkit.craftbukkit.v1_21_R6;

import net.minecraft.server.level.WorldServer;
import org.bukkit.World;

public abstract class CraftWorld implements World {
    /**
     * Null here; CraftBukkit returns the world's server handle.
     */
    public WorldServer getHandle() {
        return null;
    }
}
