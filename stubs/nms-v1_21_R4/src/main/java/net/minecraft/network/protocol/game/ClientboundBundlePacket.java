// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Drops the packets; b() gives null.
 */
public class ClientboundBundlePacket implements Packet<PacketListenerPlayOut> {
    public ClientboundBundlePacket(Iterable<Packet<? super PacketListenerPlayOut>> packets) {
    }

    public Iterable<Packet<? super PacketListenerPlayOut>> b() {
        return null;
    }
}
