// Stand-in of the server's internals (v26_3).
package org.bukkit.craftbukkit;

import net.minecraft.core.particles.ParticleOptions;
import org.bukkit.Particle;

public class CraftParticle {
    public static ParticleOptions createParticleParam(Particle particle, Object data) { return null; }
}
