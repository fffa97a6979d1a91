// Stand-in of the server's internals (v26_3).
package net.minecraft.server.level;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import org.bukkit.craftbukkit.entity.CraftPlayer;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    /**
     * Returns null here, unlike the real player.
     */
    public CraftPlayer getBukkitEntity() { return null; }
}
