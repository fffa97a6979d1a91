// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.network.protocol.game;

import java.util.Set;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.Relative;

/**
 * Constructor discards every argument, unlike the server's.
 */
public class PacketPlayOutEntityTeleport implements Packet<PacketListenerPlayOut> {
    public PacketPlayOutEntityTeleport(int id, PositionMoveRotation change, Set<Relative> relatives, boolean onGround) {
    }
}
