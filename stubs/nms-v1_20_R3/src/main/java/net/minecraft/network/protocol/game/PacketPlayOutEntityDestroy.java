// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class PacketPlayOutEntityDestroy implements Packet<PacketListenerPlayOut> {
    /**
     * Drops the ids, which the server packet keeps for sending.
     */
    public PacketPlayOutEntityDestroy(int... ids) {
    }

    public int[] a() {
        return null;
    }
}
