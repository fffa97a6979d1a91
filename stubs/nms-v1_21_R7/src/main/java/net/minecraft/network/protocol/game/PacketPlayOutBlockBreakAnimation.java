// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPosition;
import net.minecraft.network.protocol.Packet;

public class PacketPlayOutBlockBreakAnimation implements Packet<PacketListenerPlayOut> {
    public PacketPlayOutBlockBreakAnimation(int arg0, BlockPosition arg1, int arg2) {
    }
}
