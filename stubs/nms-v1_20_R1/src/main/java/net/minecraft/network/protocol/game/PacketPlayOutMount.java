// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;

/**
 * Reads nothing: a() gives null and c() gives 0.
 */
public class PacketPlayOutMount implements Packet<PacketListenerPlayOut> {
    public PacketPlayOutMount(PacketDataSerializer buf) {
    }

    public int[] a() { return null; }

    public int c() { return 0; }

    @Override
    public void a(PacketDataSerializer buf) {
    }
}
