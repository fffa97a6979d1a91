// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public abstract class PacketPlayOutEntity implements Packet<PacketListenerPlayOut> {

    public static class PacketPlayOutRelEntityMove extends PacketPlayOutEntity {
        /**
         * Every constructor here drops its arguments; the server's packets keep them.
         */
        public PacketPlayOutRelEntityMove(int arg0, short arg1, short arg2, short arg3, boolean arg4) {
        }
    }

    public static class PacketPlayOutEntityLook extends PacketPlayOutEntity {
        public PacketPlayOutEntityLook(int arg0, byte arg1, byte arg2, boolean arg3) {
        }
    }

    public static class PacketPlayOutRelEntityMoveLook extends PacketPlayOutEntity {
        public PacketPlayOutRelEntityMoveLook(int arg0, short arg1, short arg2, short arg3, byte arg4, byte arg5, boolean arg6) {
        }
    }
}
