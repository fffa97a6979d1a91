// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.network.protocol.game;

import it.unimi.dsi.fastutil.ints.IntList;

import net.minecraft.network.protocol.Packet;

public class ClientboundRemoveEntitiesPacket implements Packet<ClientGamePacketListener> {

    public ClientboundRemoveEntitiesPacket(int... ids) {
    }

    /**
     * Returns null here, not the ids given to the constructor.
     */
    public IntList getEntityIds() {
        return null;
    }
}
