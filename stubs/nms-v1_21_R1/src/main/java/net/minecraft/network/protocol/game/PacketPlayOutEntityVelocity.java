// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3D;

/**
 * The constructor ignores the id and velocity, which the server's packet stores to send.
 */
public class PacketPlayOutEntityVelocity implements Packet<PacketListenerPlayOut> {
    public PacketPlayOutEntityVelocity(int id, Vec3D velocity) { }
}
