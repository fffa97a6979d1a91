// Stand-in of the server's internals (v1_21_R4).
package org.bukkit.craftbukkit.v1_21_R4;

import net.minecraft.server.players.PlayerList;

/**
 * getHandle gives null here, unlike CraftBukkit.
 */
public abstract class CraftServer implements org.bukkit.Server {
    public PlayerList getHandle() {
        return null;
    }
}
