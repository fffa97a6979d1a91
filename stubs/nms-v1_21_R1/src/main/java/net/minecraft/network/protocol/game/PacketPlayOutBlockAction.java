// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPosition;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.Block;

public class PacketPlayOutBlockAction implements Packet<PacketListenerPlayOut> {
    /**
     * Ignores all arguments; the server's packet stores them.
     */
    public PacketPlayOutBlockAction(BlockPosition pos, Block block, int type, int data) { }
}
