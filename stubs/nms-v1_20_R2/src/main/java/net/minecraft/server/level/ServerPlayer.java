// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.server.level;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class ServerPlayer {

    public ServerGamePacketListenerImpl connection;
}
