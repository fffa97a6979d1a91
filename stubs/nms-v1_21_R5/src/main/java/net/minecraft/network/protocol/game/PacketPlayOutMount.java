// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;

public class PacketPlayOutMount implements Packet<PacketListenerPlayOut> {
    /**
     * Null here, unlike the server.
     */
    public static StreamCodec<PacketDataSerializer, PacketPlayOutMount> a;

    public int[] b() {
        return null;
    }

    public int e() {
        return 0;
    }
}
