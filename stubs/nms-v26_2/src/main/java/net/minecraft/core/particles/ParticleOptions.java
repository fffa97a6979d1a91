// Stand-in of the server's internals (v26_2).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
