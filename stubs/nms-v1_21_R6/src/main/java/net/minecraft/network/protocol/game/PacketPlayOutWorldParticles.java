// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleParam;
import net.minecraft.network.protocol.Packet;

public class PacketPlayOutWorldParticles implements Packet<PacketListenerPlayOut> {
    /**
     * All arguments are dropped here, unlike the server's packet, which sends them.
     */
    public PacketPlayOutWorldParticles(ParticleParam arg0, boolean arg1, boolean arg2, double arg3, double arg4, double arg5, float arg6, float arg7, float arg8, float arg9, int arg10) {
    }
}
