// Stand-in of the server's internals (v1_19_R3).
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {

    public void a(Packet<?> packet) {
    }
}
