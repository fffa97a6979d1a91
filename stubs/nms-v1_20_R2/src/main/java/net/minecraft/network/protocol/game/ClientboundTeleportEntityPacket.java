// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

public class ClientboundTeleportEntityPacket implements Packet<ClientGamePacketListener> {

    /**
     * Reads nothing from the buffer here.
     */
    public ClientboundTeleportEntityPacket(FriendlyByteBuf buf) {
    }
}
