// Stand-in of the server's internals (v1_21_R3).
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

public abstract class ServerCommonPacketListenerImpl {
    public void b(Packet<?> packet) { }
}
