// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Each constructor drops its id, deltas, angles and ground flag, unlike the game's packets, which
 * keep them.
 */
public abstract class ClientboundMoveEntityPacket implements Packet<ClientGamePacketListener> {

    public static class Pos extends ClientboundMoveEntityPacket {

        public Pos(int id, short deltaX, short deltaY, short deltaZ, boolean onGround) {
        }
    }

    public static class Rot extends ClientboundMoveEntityPacket {

        public Rot(int id, byte yaw, byte pitch, boolean onGround) {
        }
    }

    public static class PosRot extends ClientboundMoveEntityPacket {

        public PosRot(int id, short deltaX, short deltaY, short deltaZ, byte yaw, byte pitch, boolean onGround) {
        }
    }
}
