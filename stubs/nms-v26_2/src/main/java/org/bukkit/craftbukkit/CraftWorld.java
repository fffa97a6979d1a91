// Stand-in of the server's internals (v26_2).
package org.bukkit.craftbukkit;

import net.minecraft.server.level.ServerLevel;

public abstract class CraftWorld implements org.bukkit.World {
    /**
     * Null in this stub; the server returns the world's level.
     */
    public ServerLevel getHandle() { return null; }
}
