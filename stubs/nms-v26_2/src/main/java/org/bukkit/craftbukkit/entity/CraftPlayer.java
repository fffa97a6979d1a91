// Stand-in of the server's internals (v26_2).
package org.bukkit.craftbukkit.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public abstract class CraftPlayer extends CraftLivingEntity implements org.bukkit.entity.Player {
    /**
     * Always null in this stub.
     */
    public ServerPlayer getHandle() { return null; }
}
