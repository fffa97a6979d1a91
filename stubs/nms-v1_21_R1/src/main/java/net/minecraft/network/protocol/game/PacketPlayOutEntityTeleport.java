// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;

/**
 * Codec field a is never assigned here, so it stays null, while the server gives it a working
 * codec.
 */
public class PacketPlayOutEntityTeleport implements Packet<PacketListenerPlayOut> {
    public static StreamCodec<PacketDataSerializer, PacketPlayOutEntityTeleport> a;
}
