// Stand-in of the server's internals (v26_1).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Nested constructors discard arguments that the real packets keep.
 */
public abstract class ClientboundMoveEntityPacket implements Packet<ClientGamePacketListener> {
    public static class Pos extends ClientboundMoveEntityPacket {
        public Pos(int entityId, short xa, short ya, short za, boolean onGround) { }
    }

    public static class Rot extends ClientboundMoveEntityPacket {
        public Rot(int entityId, byte yRot, byte xRot, boolean onGround) { }
    }

    public static class PosRot extends ClientboundMoveEntityPacket {
        public PosRot(int entityId, short xa, short ya, short za, byte yRot, byte xRot, boolean onGround) { }
    }
}
