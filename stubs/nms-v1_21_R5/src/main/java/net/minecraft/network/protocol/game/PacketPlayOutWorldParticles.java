// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleParam;
import net.minecraft.network.protocol.Packet;

public class PacketPlayOutWorldParticles implements Packet<PacketListenerPlayOut> {
    /**
     * Stores nothing, while the server's packet keeps every argument.
     */
    public PacketPlayOutWorldParticles(ParticleParam particle, boolean overrideLimiter, boolean alwaysShow, double x, double y, double z, float xDist, float yDist, float zDist, float maxSpeed, int count) {
    }
}
