// Stand-in of the server's internals (v1_19_R3).
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

/**
 * Reads no buffer: a() gives null and c() gives 0.
 */
public class ClientboundSetPassengersPacket implements Packet<ClientGamePacketListener> {

    public ClientboundSetPassengersPacket(FriendlyByteBuf buf) {
    }

    public int[] a() {
        return null;
    }

    public int c() {
        return 0;
    }
}
