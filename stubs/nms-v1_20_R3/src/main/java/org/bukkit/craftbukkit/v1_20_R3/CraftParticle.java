// Stand-in of the server's internals (v1_20_R3).
package org.bukkit.craftbukkit.v1_20_R3;

import net.minecraft.core.particles.ParticleParam;

import org.bukkit.Particle;

public class CraftParticle {
    /**
     * Always null here; the server converts the Bukkit particle and its data.
     */
    public static ParticleParam createParticleParam(Particle particle, Object data) {
        return null;
    }
}
