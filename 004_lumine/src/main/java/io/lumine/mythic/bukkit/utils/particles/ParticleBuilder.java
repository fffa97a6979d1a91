package io.lumine.mythic.bukkit.utils.particles;

import com.google.common.base.Preconditions;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * One kind of particle and how it is drawn; built by {@link Particle#create()}.
 */
public class ParticleBuilder {

	private final org.bukkit.Particle particle;

	public ParticleBuilder(org.bukkit.Particle particle) {
		Preconditions.checkNotNull(particle, "particle");
		this.particle = particle;
	}

	/**
	 * Shows one particle at the location, with no spread and no speed, to this player only.
	 */
	public void send(Player player, Location location) {
		// Other players do not see it; a count of 1 with zero offsets and zero extra draws one
		// particle exactly at the location.
		player.spawnParticle(this.particle, location, 1, 0D, 0D, 0D, 0D);
	}
}
