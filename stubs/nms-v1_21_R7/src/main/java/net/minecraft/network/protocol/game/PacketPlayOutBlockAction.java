// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPosition;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.Block;

public class PacketPlayOutBlockAction implements Packet<PacketListenerPlayOut> {
    public PacketPlayOutBlockAction(BlockPosition arg0, Block arg1, int arg2, int arg3) {
    }
}
