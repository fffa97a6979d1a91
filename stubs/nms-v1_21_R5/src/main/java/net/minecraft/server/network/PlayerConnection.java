// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

public class PlayerConnection extends ServerCommonPacketListenerImpl {
    public void b(Packet<?> packet) {
    }

    public void l() {
    }
}
