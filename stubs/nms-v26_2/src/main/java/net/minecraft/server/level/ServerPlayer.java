// Stand-in of the server's internals (v26_2).
package net.minecraft.server.level;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    public Entity getCamera() { return null; }
    /**
     * Ignored, so getCamera stays null, unlike server.
     */
    public void setCamera(Entity entity) { }
    public ServerLevel level() { return null; }
}
