// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.core.particles;

public interface ParticleParam {
}
