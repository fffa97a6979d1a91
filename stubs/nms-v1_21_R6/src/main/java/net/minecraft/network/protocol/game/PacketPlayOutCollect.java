// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class PacketPlayOutCollect implements Packet<PacketListenerPlayOut> {
    public PacketPlayOutCollect(int arg0, int arg1, int arg2) {
    }
}
