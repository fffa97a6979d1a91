// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

public class ServerCommonPacketListenerImpl {
    public void b(Packet<?> arg0) {
    }
}
