// Stand-in of the server's internals (v1_19_R3).
package org.bukkit.craftbukkit.v1_19_R3.entity;

import net.minecraft.server.level.ServerPlayer;

public abstract class CraftPlayer {

    /**
     * Always null here; CraftBukkit's version returns the wrapped server player.
     */
    public ServerPlayer getHandle() {
        return null;
    }
}
