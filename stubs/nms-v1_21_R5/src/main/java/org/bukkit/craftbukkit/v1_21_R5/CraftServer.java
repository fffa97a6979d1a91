// Stand-in of the server's internals (v1_21_R5).
package org.bukkit.craftbukkit.v1_21_R5;

import net.minecraft.server.players.PlayerList;

public abstract class CraftServer implements org.bukkit.Server {
    public PlayerList getHandle() {
        return null;
    }
}
