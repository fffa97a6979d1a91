// Stand-in of the server's internals (v26_1).
package net.minecraft.server.level;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import org.bukkit.craftbukkit.entity.CraftPlayer;

/**
 * Fields start null; getCamera returns null and setCamera does nothing.
 */
public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    public int[] mobCounts;
    public int[] mobBackoffCounts;
    public Entity getCamera() { return null; }
    public void setCamera(Entity entity) { }
    public CraftPlayer getBukkitEntity() { return null; }
}
