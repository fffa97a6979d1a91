// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.network.protocol.game;

import it.unimi.dsi.fastutil.ints.IntList;
import net.minecraft.network.protocol.Packet;

public class PacketPlayOutEntityDestroy implements Packet<PacketListenerPlayOut> {
    /**
     * The entity ids are dropped here, unlike the server's packet, which keeps them.
     */
    public PacketPlayOutEntityDestroy(int... arg0) {
    }
    public IntList b() {
        return null;
    }
}
