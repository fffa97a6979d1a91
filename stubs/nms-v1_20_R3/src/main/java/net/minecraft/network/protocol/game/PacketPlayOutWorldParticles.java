// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleParam;
import net.minecraft.network.protocol.Packet;

public class PacketPlayOutWorldParticles implements Packet<PacketListenerPlayOut> {
    /**
     * Ignores all arguments, unlike the server packet, which stores them.
     */
    public PacketPlayOutWorldParticles(ParticleParam particle, boolean force, double x, double y, double z,
                                       float offsetX, float offsetY, float offsetZ, float speed, int count) {
    }
}
