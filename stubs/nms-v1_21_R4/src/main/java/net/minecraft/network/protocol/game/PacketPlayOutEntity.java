// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Constructors discard all arguments; the server's versions store them for sending.
 */
public abstract class PacketPlayOutEntity implements Packet<PacketListenerPlayOut> {
    public static class PacketPlayOutRelEntityMove extends PacketPlayOutEntity {
        public PacketPlayOutRelEntityMove(int id, short dx, short dy, short dz, boolean onGround) {
        }
    }

    public static class PacketPlayOutEntityLook extends PacketPlayOutEntity {
        public PacketPlayOutEntityLook(int id, byte yaw, byte pitch, boolean onGround) {
        }
    }

    public static class PacketPlayOutRelEntityMoveLook extends PacketPlayOutEntity {
        public PacketPlayOutRelEntityMoveLook(int id, short dx, short dy, short dz, byte yaw, byte pitch, boolean onGround) {
        }
    }
}
