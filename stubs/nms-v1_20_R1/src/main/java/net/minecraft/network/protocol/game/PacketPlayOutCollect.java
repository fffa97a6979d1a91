// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;

/**
 * Discards the ids and amount, and writes nothing.
 */
public class PacketPlayOutCollect implements Packet<PacketListenerPlayOut> {
    public PacketPlayOutCollect(int itemId, int playerId, int amount) {
    }

    @Override
    public void a(PacketDataSerializer buf) {
    }
}
