// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {

    /**
     * Sends nothing here, while the server sends the packet to the client.
     */
    public void send(Packet<?> packet) {
    }
}
