// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;

/**
 * Constructors drop the id, deltas, angles and ground flag, and a(buf) writes nothing.
 */
public abstract class PacketPlayOutEntity implements Packet<PacketListenerPlayOut> {
    @Override
    public void a(PacketDataSerializer buf) {
    }

    public static class PacketPlayOutRelEntityMove extends PacketPlayOutEntity {
        public PacketPlayOutRelEntityMove(int entityId, short dx, short dy, short dz, boolean onGround) {
        }
    }

    public static class PacketPlayOutEntityLook extends PacketPlayOutEntity {
        public PacketPlayOutEntityLook(int entityId, byte yaw, byte pitch, boolean onGround) {
        }
    }

    public static class PacketPlayOutRelEntityMoveLook extends PacketPlayOutEntity {
        public PacketPlayOutRelEntityMoveLook(int entityId, short dx, short dy, short dz, byte yaw, byte pitch, boolean onGround) {
        }
    }
}
