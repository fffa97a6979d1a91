// Stand-in of the server's internals (v1_21_R3).
package org.bukkit.craftbukkit.v1_21_R3;

import net.minecraft.server.level.WorldServer;

public abstract class CraftWorld implements org.bukkit.World {
    /**
     * Always gives null here, unlike CraftBukkit, which returns the wrapped server world.
     */
    public WorldServer getHandle() { return null; }
}
