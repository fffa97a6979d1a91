// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetPassengersPacket implements Packet<ClientGamePacketListener> {
    /**
     * Reads nothing from the buffer here.
     */
    public ClientboundSetPassengersPacket(FriendlyByteBuf buffer) {
    }
}
