// Stand-in of the server's internals (v1_20_R2).
package org.bukkit.craftbukkit.v1_20_R2.entity;

import net.minecraft.server.level.ServerPlayer;

public abstract class CraftPlayer {

    /**
     * Returns null, while the server returns the player this wraps.
     */
    public ServerPlayer getHandle() {
        return null;
    }
}
