/*
 * Keeps a per-player FIFO of particle packets in a concurrent map. sendParticle fills it while
 * tick batching is on, flushTick empties it, and a player's queue is dropped when they quit. The
 * batching flag and bundle sizes are read from configuration on each call, and sizes are clamped
 * to between 1 and 4096 packets.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7;

import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.ParticleBundle;
import io.lumine.mythic.api.volatilecode.handlers.VolatileParticleHandler;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Events;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.particles.ParticleParam;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.PacketListenerPlayOut;
import net.minecraft.network.protocol.game.PacketPlayOutWorldParticles;
import net.minecraft.server.network.PlayerConnection;

import org.bukkit.Bukkit;
import org.bukkit.Particle;
import org.bukkit.craftbukkit.v1_21_R7.CraftParticle;
import org.bukkit.craftbukkit.v1_21_R7.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Sends particle packets to players.
 *
 * <p>When tick batching is enabled, particle packets are queued per player and sent
 * as vanilla {@link ClientboundBundlePacket}s from {@link #flushTick()}; otherwise
 * they are sent immediately.
 */
public class VolatileParticleHandlerImpl implements VolatileParticleHandler {

	/** Player UUID → FIFO queue of pending particle packets, drained in flushTick. */
	private final ConcurrentHashMap<UUID, ConcurrentLinkedQueue<Packet<? super PacketListenerPlayOut>>> queues = new ConcurrentHashMap<>();

	public VolatileParticleHandlerImpl(VolatileCodeHandler handler) {
		// flushTick only empties the queues of offline players, so this removal is what takes
		// their entries out of the map.
		Events.subscribe(PlayerQuitEvent.class)
				.handler(e -> queues.remove(e.getPlayer().getUniqueId()));
	}

	private static boolean tickBatch() {
		return MythicBukkit.inst().getConfiguration().isParticleTickBatchEnabled();
	}

	private static int bundleCap() {
		int cap = MythicBukkit.inst().getConfiguration().getParticleBundleSize();
		// For example, a configured 0 becomes 1, 10000 becomes 4096 and 200 stays 200.
		return Math.min(Math.max(cap, 1), 4096);
	}

	@Override
	public void sendParticle(Collection<? extends Player> audience, Particle particle, Object data, double x, double y, double z, int count, float offsetX, float offsetY, float offsetZ, float speed, boolean force) {
		if (particle == null || audience.isEmpty()) {
			return;
		}

		ParticleParam particleData;
		try {
			particleData = CraftParticle.createParticleParam(particle, data);
		} catch (Exception e) {
			// Invalid/missing data for this particle type — drop rather than crash the call site.
			return;
		}

		// One packet object is built and shared by every recipient, whether it is queued or sent
		// at once.
		PacketPlayOutWorldParticles packet = new PacketPlayOutWorldParticles(
				particleData,
				force,
				force,
				x,
				y,
				z,
				offsetX,
				offsetY,
				offsetZ,
				speed,
				count
		);

		// The setting is checked on each call. Packets already queued are still sent by flushTick
		// after batching is turned off, since flushTick does not check the setting.
		if (tickBatch()) {
			for (Player p : audience) {
				if (!VolatileParticleHandler.shouldDispatchTo(p)) continue;
				queues.computeIfAbsent(p.getUniqueId(), k -> new ConcurrentLinkedQueue<>()).add(packet);
			}
		} else {
			for (Player p : audience) {
				if (!VolatileParticleHandler.shouldDispatchTo(p)) continue;
				((CraftPlayer) p).getHandle().g.b(packet);
			}
		}
	}

	@Override
	public ParticleBundle openBundle(Collection<? extends Player> audience, int bundleSize) {
		if (tickBatch()) {
			// BundleImpl is used only when tick batching is off. Otherwise the work goes to
			// ParticleBundle.direct with this handler.
			return ParticleBundle.direct(this, audience);
		}
		// Same bounds as bundleCap: 0 or a negative size becomes 1, and 5000 becomes 4096.
		int cap = bundleSize < 1 ? 1 : Math.min(bundleSize, 4096);
		return new BundleImpl(audience, cap);
	}

	@Override
	public void flushTick() {
		if (queues.isEmpty()) {
			return;
		}

		// Read once per flush, so every player's queue is split by the same size.
		int cap = bundleCap();

		for (Map.Entry<UUID, ConcurrentLinkedQueue<Packet<? super PacketListenerPlayOut>>> entry : queues.entrySet()) {
			ConcurrentLinkedQueue<Packet<? super PacketListenerPlayOut>> queue = entry.getValue();
			if (queue.isEmpty()) {
				continue;
			}
			Player player = Bukkit.getPlayer(entry.getKey());
			if (player == null) {
				// Queued packets for a player who is no longer online are discarded, and the
				// emptied queue stays in the map.
				queue.clear();
				continue;
			}

			PlayerConnection connection = ((CraftPlayer) player).getHandle().g;
			// Starting capacity is capped at 64, so a large cap does not preallocate big lists for
			// small queues.
			List<Packet<? super PacketListenerPlayOut>> chunk = new ArrayList<>(Math.min(cap, 64));
			Packet<? super PacketListenerPlayOut> pkt;
			// Draining runs until poll returns null, so packets added during the drain also go out
			// in this pass. With cap 100 and 250 queued, bundles of 100, 100 and 50 are sent.
			while ((pkt = queue.poll()) != null) {
				chunk.add(pkt);
				if (chunk.size() >= cap) {
					connection.b(new ClientboundBundlePacket(chunk));
					chunk = new ArrayList<>(Math.min(cap, 64));
				}
			}
			if (!chunk.isEmpty()) {
				connection.b(new ClientboundBundlePacket(chunk));
			}
		}
	}

	/**
	 * Collects packets for a fixed audience and sends them as one bundle each time cap is reached.
	 * The remainder is sent on close.
	 */
	private static final class BundleImpl implements ParticleBundle {
		private final Collection<? extends Player> audience;
		private final int cap;
		/**
		 * Null until the first add, and reset to null after each flush.
		 */
		private List<Packet<? super PacketListenerPlayOut>> buffer;

		BundleImpl(Collection<? extends Player> audience, int cap) {
			this.audience = audience;
			this.cap = cap;
		}

		@Override
		public void add(Particle particle, Object data, double x, double y, double z, int count, float offsetX, float offsetY, float offsetZ, float speed, boolean force) {
			if (particle == null || audience.isEmpty()) {
				return;
			}
			ParticleParam particleData;
			try {
				particleData = CraftParticle.createParticleParam(particle, data);
			} catch (Exception e) {
				return;
			}
			PacketPlayOutWorldParticles packet = new PacketPlayOutWorldParticles(
					particleData,
					force,
					force,
					x,
					y,
					z,
					offsetX,
					offsetY,
					offsetZ,
					speed,
					count
			);
			if (buffer == null) {
				buffer = new ArrayList<>(cap);
			}
			buffer.add(packet);
			if (buffer.size() >= cap) {
				flush();
			}
		}

		@Override
		public void close() {
			flush();
		}

		private void flush() {
			if (buffer == null || buffer.isEmpty()) {
				buffer = null;
				return;
			}

			ClientboundBundlePacket bundle = new ClientboundBundlePacket(buffer);
			// Reset after the bundle is built, so the next add starts a new list instead of adding
			// to the one the bundle was given.
			buffer = null;

			// Recipients are re-checked on every flush, so a player that shouldDispatchTo rejects
			// misses that bundle.
			for (Player p : audience) {
				if (!VolatileParticleHandler.shouldDispatchTo(p)) continue;
				((CraftPlayer) p).getHandle().g.b(bundle);
			}
		}
	}
}
