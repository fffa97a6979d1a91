// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.network.protocol.game;

import java.util.Set;

import net.minecraft.core.SectionPosition;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.IBlockData;

public class PacketPlayOutMultiBlockChange implements Packet<PacketListenerPlayOut> {
    /**
     * Ignores section, positions and states, which the server packet stores.
     */
    public PacketPlayOutMultiBlockChange(SectionPosition section, Set<Short> positions, IBlockData[] states) {
    }
}
