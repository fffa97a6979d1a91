// Stand-in of the server's internals (v1_21_R7).
package org.bukkit.craftbukkit.v1_21_R7;

import net.minecraft.server.level.WorldServer;
import org.bukkit.World;

public abstract class CraftWorld implements World {
    /**
     * Always null here, unlike CraftBukkit, which returns the server world.
     */
    public WorldServer getHandle() {
        return null;
    }
}
