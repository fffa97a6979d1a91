// Stand-in of the server's internals (v26_3).
package net.minecraft.network.protocol.game;

import java.util.Set;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.Relative;

public class ClientboundTeleportEntityPacket implements Packet<ClientGamePacketListener> {
    /**
     * Stores nothing, unlike the real packet.
     */
    public ClientboundTeleportEntityPacket(int id, PositionMoveRotation change, Set<Relative> relatives, boolean onGround) { }
}
