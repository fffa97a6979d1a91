// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;

public class PacketPlayOutMount implements Packet<PacketListenerPlayOut> {
    /**
     * Reads nothing from the buffer, unlike the server packet, which decodes it.
     */
    public PacketPlayOutMount(PacketDataSerializer buffer) {
    }

    public int[] a() {
        return null;
    }

    public int d() {
        return 0;
    }
}
