// Stand-in of the server's internals (v1_20_R1).
package org.bukkit.craftbukkit.v1_20_R1;

import net.minecraft.core.particles.ParticleParam;

import org.bukkit.Particle;

/**
 * Both conversions return null here, unlike CraftBukkit.
 */
public class CraftParticle {
    public static ParticleParam toNMS(Particle particle) { return null; }

    public static <T> ParticleParam toNMS(Particle particle, T data) { return null; }
}
