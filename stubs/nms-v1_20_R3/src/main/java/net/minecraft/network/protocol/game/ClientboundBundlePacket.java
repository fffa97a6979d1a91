// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundBundlePacket implements Packet<PacketListenerPlayOut> {
    /**
     * Discards the packets passed in.
     */
    public ClientboundBundlePacket(Iterable<? extends Packet<?>> packets) {
    }

    public Iterable<Packet<PacketListenerPlayOut>> a() {
        return null;
    }
}
