// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.network.protocol.game;

import it.unimi.dsi.fastutil.shorts.ShortSet;
import net.minecraft.core.SectionPosition;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.IBlockData;

/**
 * The constructor drops the section, positions and states that the server's packet encodes.
 */
public class PacketPlayOutMultiBlockChange implements Packet<PacketListenerPlayOut> {
    public PacketPlayOutMultiBlockChange(SectionPosition section, ShortSet positions, IBlockData[] states) { }
}
