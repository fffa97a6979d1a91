// Stand-in of the server's internals (v1_19_R3).
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

/**
 * The constructor reads nothing from buf.
 */
public class ClientboundTeleportEntityPacket implements Packet<ClientGamePacketListener> {

    public ClientboundTeleportEntityPacket(FriendlyByteBuf buf) {
    }
}
