// Stand-in of the server's internals (v1_12_R1).
package org.bukkit.craftbukkit.v1_12_R1;

import net.minecraft.server.v1_12_R1.WorldServer;
import org.bukkit.World;

public abstract class CraftWorld implements World {
    /**
     * Always null here, unlike the server's CraftWorld.
     */
    public WorldServer getHandle() {
        return null;
    }
}
