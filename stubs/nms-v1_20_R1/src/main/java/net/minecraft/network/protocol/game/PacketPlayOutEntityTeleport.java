// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;

/**
 * Reads nothing from buf and writes nothing.
 */
public class PacketPlayOutEntityTeleport implements Packet<PacketListenerPlayOut> {
    public PacketPlayOutEntityTeleport(PacketDataSerializer buf) {
    }

    @Override
    public void a(PacketDataSerializer buf) {
    }
}
