// Stand-in of the server's internals (v26_1).
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

public class ServerCommonPacketListenerImpl {
    /**
     * Sends nothing here.
     */
    public void send(Packet<?> packet) { }
}
