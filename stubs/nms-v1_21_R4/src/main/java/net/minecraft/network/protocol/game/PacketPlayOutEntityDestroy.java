// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;

/**
 * Ignores ids; b() returns null.
 */
public class PacketPlayOutEntityDestroy implements Packet<PacketListenerPlayOut> {
    public PacketPlayOutEntityDestroy(int... ids) {
    }

    public List<Integer> b() {
        return null;
    }
}
