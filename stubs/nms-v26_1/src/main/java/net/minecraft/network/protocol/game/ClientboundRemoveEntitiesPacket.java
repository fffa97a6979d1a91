// Stand-in of the server's internals (v26_1).
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.network.protocol.Packet;

public class ClientboundRemoveEntitiesPacket implements Packet<ClientGamePacketListener> {
    public ClientboundRemoveEntitiesPacket(int... entityIds) { }
    /**
     * Returns null, not the given ids.
     */
    public List<Integer> getEntityIds() { return null; }
}
