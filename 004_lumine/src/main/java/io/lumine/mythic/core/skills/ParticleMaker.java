package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.bukkit.adapters.BukkitParticle;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Sends particles to the players near a location, for the servers where the particle API has no
 * directional form.
 */
public class ParticleMaker {

	/**
	 * One particle send: which particle, the direction it moves in, its speed, how many and
	 * whether it is meant to be seen from far away.
	 */
	public static class ParticlePacket {
		private final BukkitParticle particle;
		private final AbstractVector direction;
		private final float speed;
		private final int amount;
		private final boolean longDistance;

		public ParticlePacket(String particle, AbstractVector direction, float speed, int amount, boolean longDistance) {
			this.particle = BukkitParticle.get(particle);
			this.direction = direction;
			this.speed = speed;
			this.amount = amount;
			this.longDistance = longDistance;
		}

		/**
		 * Shows the particle at the location to the players within range blocks.
		 */
		public void send(AbstractLocation location, double range) {
			// Nothing is sent for an unknown particle name or for a location without a world.
			if (this.particle == null || location == null || location.getWorld() == null) return;
			// Squared distances avoid a square root per player: range 16 gives 256. A negative
			// range acts like its absolute value.
			final double rangeSq = range * range;
			final Collection<AbstractPlayer> players = location.getWorld().getPlayers().stream()
					.filter(player -> player.getLocation().distanceSquared(location) <= rangeSq)
					.collect(Collectors.toList());
			// The offsets are always 0, so particles are centered on the location; having a
			// direction selects the directional send.
			if (this.direction != null) {
				this.particle.sendDirectional(players, location, this.speed, this.amount, 0F, 0F, 0F, this.direction);
			} else {
				this.particle.send(players, location, this.speed, this.amount, 0F, 0F, 0F);
			}
		}
	}

	/**
	 * Only a holder for ParticlePacket; never instantiated.
	 */
	private ParticleMaker() {
	}
}
