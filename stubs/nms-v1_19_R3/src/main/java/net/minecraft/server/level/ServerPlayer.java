// Stand-in of the server's internals (v1_19_R3).
package net.minecraft.server.level;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class ServerPlayer {

    public ServerGamePacketListenerImpl b;
}
