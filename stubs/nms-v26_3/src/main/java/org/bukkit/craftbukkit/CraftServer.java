// Stand-in of the server's internals (v26_3).
package org.bukkit.craftbukkit;

import net.minecraft.server.players.PlayerList;

public abstract class CraftServer implements org.bukkit.Server {
    /**
     * Always null in this stub; the server returns its player list.
     */
    public PlayerList getHandle() { return null; }
}
