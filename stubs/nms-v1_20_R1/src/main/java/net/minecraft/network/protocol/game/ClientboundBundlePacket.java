// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;

/**
 * Keeps no packets: a() gives null, and nothing is written.
 */
public class ClientboundBundlePacket implements Packet<PacketListenerPlayOut> {
    public ClientboundBundlePacket(Iterable<Packet<PacketListenerPlayOut>> packets) {
    }

    public Iterable<Packet<PacketListenerPlayOut>> a() { return null; }

    @Override
    public void a(PacketDataSerializer buf) {
    }
}
