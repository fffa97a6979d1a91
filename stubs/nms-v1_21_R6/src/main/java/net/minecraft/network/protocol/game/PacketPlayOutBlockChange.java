// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPosition;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.IBlockData;

public class PacketPlayOutBlockChange implements Packet<PacketListenerPlayOut> {
    /**
     * Position and block state are dropped here, unlike the server's packet.
     */
    public PacketPlayOutBlockChange(BlockPosition arg0, IBlockData arg1) {
    }
}
