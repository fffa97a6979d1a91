// Stand-in of the server's internals (v1_21_R6).
package org.bukkit.craftbukkit.v1_21_R6;

import net.minecraft.core.particles.ParticleParam;
import org.bukkit.Particle;

public class CraftParticle {
    public static ParticleParam createParticleParam(Particle arg0, Object arg1) {
        return null;
    }
}
