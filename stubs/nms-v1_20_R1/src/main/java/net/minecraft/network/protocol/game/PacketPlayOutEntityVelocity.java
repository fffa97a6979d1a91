// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3D;

/**
 * Drops the id and velocity, and serializes nothing.
 */
public class PacketPlayOutEntityVelocity implements Packet<PacketListenerPlayOut> {
    public PacketPlayOutEntityVelocity(int entityId, Vec3D velocity) {
    }

    @Override
    public void a(PacketDataSerializer buf) {
    }
}
