// Stand-in of the server's internals (v1_19_R3).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Drops the packets it is given, so a() returns null.
 */
public class ClientboundBundlePacket implements Packet<ClientGamePacketListener> {

    public ClientboundBundlePacket(Iterable<Packet<ClientGamePacketListener>> packets) {
    }

    public Iterable<Packet<ClientGamePacketListener>> a() {
        return null;
    }
}
