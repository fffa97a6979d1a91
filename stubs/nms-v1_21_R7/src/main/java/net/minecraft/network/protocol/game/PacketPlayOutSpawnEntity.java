// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.phys.Vec3D;

public class PacketPlayOutSpawnEntity implements Packet<PacketListenerPlayOut> {
    /**
     * Arguments are dropped in this stub; the server's packet keeps them.
     */
    public PacketPlayOutSpawnEntity(int arg0, UUID arg1, double arg2, double arg3, double arg4, float arg5, float arg6, EntityTypes<?> arg7, int arg8, Vec3D arg9, double arg10) {
    }
}
