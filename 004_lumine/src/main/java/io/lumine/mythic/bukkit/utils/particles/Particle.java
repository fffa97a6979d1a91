package io.lumine.mythic.bukkit.utils.particles;

/**
 * Particle kinds that can be drawn with a {@link ParticleBuilder}; each constant names the server
 * particle of the same name.
 */
public enum Particle {
	FLAME;

	/**
	 * A new builder for one particle of this kind, with no spread and no speed.
	 */
	public ParticleBuilder create() {
		// The constant's name must match a Bukkit particle, or valueOf throws
		// IllegalArgumentException.
		return new ParticleBuilder(org.bukkit.Particle.valueOf(this.name()));
	}
}
