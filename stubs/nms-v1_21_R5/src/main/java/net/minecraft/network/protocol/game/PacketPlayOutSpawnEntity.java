// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.phys.Vec3D;

public class PacketPlayOutSpawnEntity implements Packet<PacketListenerPlayOut> {
    /**
     * Stores none of these values, though the server's packet does.
     */
    public PacketPlayOutSpawnEntity(int id, UUID uuid, double x, double y, double z, float pitch, float yaw, EntityTypes<?> type, int data, Vec3D velocity, double headYaw) {
    }
}
