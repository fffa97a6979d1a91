// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

public abstract class PlayerConnection extends ServerCommonPacketListenerImpl {
    public void b(Packet<?> packet) {
    }

    /**
     * Sends nothing here; the server sends the packet.
     */
    public void send(Packet<?> packet) {
    }
}
