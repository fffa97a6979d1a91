// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.phys.Vec3D;

public class PacketPlayOutSpawnEntity extends ClientboundAddEntityPacket {
    public PacketPlayOutSpawnEntity(int id, UUID uuid, double x, double y, double z, float pitch, float yaw,
                                    EntityTypes type, int data, Vec3D velocity, double headYaw) {
        // Both constructors drop their arguments and pass only zeros and nulls upward.
        super(0, null, 0, 0, 0, 0, 0, null, 0, null, 0);
    }

    public PacketPlayOutSpawnEntity(Entity entity, int data, BlockPosition pos) {
        super(0, null, 0, 0, 0, 0, 0, null, 0, null, 0);
    }
}
