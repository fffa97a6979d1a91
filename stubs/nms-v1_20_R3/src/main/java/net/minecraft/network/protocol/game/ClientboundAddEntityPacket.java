// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    /**
     * Drops every argument, so the packet carries no data here.
     */
    public ClientboundAddEntityPacket(int id, UUID uuid, double x, double y, double z, float pitch, float yaw,
                                      EntityType type, int data, Vec3 velocity, double headYaw) {
    }
}
