// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class PacketPlayOutCollect implements Packet<PacketListenerPlayOut> {
    public PacketPlayOutCollect(int itemId, int playerId, int amount) {
    }
}
