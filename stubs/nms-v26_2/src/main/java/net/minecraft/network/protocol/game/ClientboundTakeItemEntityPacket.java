// Stand-in of the server's internals (v26_2).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundTakeItemEntityPacket implements Packet<ClientGamePacketListener> {
    public ClientboundTakeItemEntityPacket(int itemId, int playerId, int amount) { }
}
