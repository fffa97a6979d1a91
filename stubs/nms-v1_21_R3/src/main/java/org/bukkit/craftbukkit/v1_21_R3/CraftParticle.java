// Stand-in of the server's internals (v1_21_R3).
package org.bukkit.craftbukkit.v1_21_R3;

import net.minecraft.core.particles.ParticleParam;

public class CraftParticle {
    /**
     * Always gives null here, unlike CraftBukkit, which builds the particle parameters.
     */
    public static ParticleParam createParticleParam(org.bukkit.Particle particle, Object data) { return null; }
}
