// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.core.particles;

public interface ParticleParam {
}
