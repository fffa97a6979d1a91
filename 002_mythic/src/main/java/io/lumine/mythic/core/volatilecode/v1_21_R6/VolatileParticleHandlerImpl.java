/*
 * Sends particle packets to players either at once or through per-player queues that flushTick
 * drains, depending on a configuration flag read on each call. sendParticle builds one packet and
 * shares it across the audience. With batching on, it appends that packet to each player's queue,
 * and flushTick later groups each queue into bundle packets of at most the configured size.
 * openBundle gives callers a BundleImpl that collects packets and ships them as bundles to a fixed
 * audience, or ParticleBundle.direct when batching is on. Queues are dropped when their player
 * quits.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6;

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
import org.bukkit.craftbukkit.v1_21_R6.CraftParticle;
import org.bukkit.craftbukkit.v1_21_R6.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;

public class VolatileParticleHandlerImpl implements VolatileParticleHandler {

	/**
	 * One FIFO queue per player UUID, created on the first batched particle and removed on quit;
	 * concurrent types let sendParticle add while flushTick drains.
	 */
	private final ConcurrentHashMap<UUID, ConcurrentLinkedQueue<Packet<? super PacketListenerPlayOut>>> queues = new ConcurrentHashMap<>();

	public VolatileParticleHandlerImpl(VolatileCodeHandler handler) {
		Events.subscribe(PlayerQuitEvent.class).handler(e -> queues.remove(e.getPlayer().getUniqueId()));
	}

	/**
	 * Read from configuration on every call, so changing the setting takes effect without
	 * rebuilding this handler; packets already queued still wait for flushTick.
	 */
	private static boolean tickBatch() {
		return MythicBukkit.inst().getConfiguration().isParticleTickBatchEnabled();
	}

	private static int bundleCap() {
		int cap = MythicBukkit.inst().getConfiguration().getParticleBundleSize();
		// Clamps to 1..4096: a setting of 0 gives 1, 10000 gives 4096, and 300 stays 300.
		return Math.min(Math.max(cap, 1), 4096);
	}

	@Override
	public void sendParticle(Collection<? extends Player> audience, Particle particle, Object data,
			double x, double y, double z,
			int count, float offsetX, float offsetY, float offsetZ, float speed,
			boolean force) {
		// A null particle or empty audience returns before any packet is built.
		if (particle == null || audience.isEmpty()) return;
		ParticleParam opts;
		try {
			opts = CraftParticle.createParticleParam(particle, data);
		} catch (Exception ex) {
			return; // unsendable particle/data combination
		}
		// batched into the player's per-tick queue, or direct when the flag is off.
		PacketPlayOutWorldParticles pkt = new PacketPlayOutWorldParticles(opts, force, force, x, y, z, offsetX, offsetY, offsetZ, speed, count);
		if (tickBatch()) {
			for (Player p : audience) {
				// Players failing shouldDispatchTo get nothing, in either path.
				if (!VolatileParticleHandler.shouldDispatchTo(p)) continue;
				queues.computeIfAbsent(p.getUniqueId(), k -> new ConcurrentLinkedQueue<>()).add(pkt);
			}
			return;
		}
		for (Player p : audience) {
			if (!VolatileParticleHandler.shouldDispatchTo(p)) continue;
			((CraftPlayer) p).getHandle().g.b(pkt);
		}
	}

	@Override
	public ParticleBundle openBundle(Collection<? extends Player> audience, int bundleSize) {
		// With tick batching on, BundleImpl is bypassed and ParticleBundle.direct receives this
		// handler and the audience.
		if (tickBatch()) return ParticleBundle.direct(this, audience);
		// Same 1..4096 clamp as bundleCap, applied to the argument: 0 or -5 gives 1, and 5000
		// gives 4096.
		int cap = bundleSize < 1 ? 1 : Math.min(bundleSize, 4096);
		return new BundleImpl(audience, cap);
	}

	@Override
	public void flushTick() {
		if (this.queues.isEmpty()) return;
		final int cap = bundleCap();
		for (Map.Entry<UUID, ConcurrentLinkedQueue<Packet<? super PacketListenerPlayOut>>> entry : this.queues.entrySet()) {
			ConcurrentLinkedQueue<Packet<? super PacketListenerPlayOut>> queue = entry.getValue();
			if (queue.isEmpty()) continue;
			Player player = Bukkit.getPlayer(entry.getKey());
			// If the player is no longer online, queued packets are discarded, but the map entry
			// stays until the quit event removes it.
			if (player == null) {
				queue.clear();
				continue;
			}
			PlayerConnection connection = ((CraftPlayer) player).getHandle().g;
			// Initial capacity is capped at 64 so a large bundle size does not preallocate big
			// lists; the list still grows up to cap.
			List<Packet<? super PacketListenerPlayOut>> chunk = new ArrayList<>(Math.min(cap, 64));
			Packet<? super PacketListenerPlayOut> pkt;
			// Drains until poll returns null, so packets added during the drain may go out in this
			// same flush; with cap 100 and 250 queued packets, the player gets bundles of 100, 100
			// and 50.
			while ((pkt = queue.poll()) != null) {
				chunk.add(pkt);
				if (chunk.size() >= cap) {
					connection.b(new ClientboundBundlePacket(chunk));
					// A new list replaces the one handed to the bundle packet instead of clearing
					// it, so the sent bundle's contents are left unchanged.
					chunk = new ArrayList<>(Math.min(cap, 64));
				}
			}
			if (!chunk.isEmpty()) {
				connection.b(new ClientboundBundlePacket(chunk));
			}
		}
	}

	private static final class BundleImpl implements ParticleBundle {

		private final Collection<? extends Player> audience;
		private final int cap;
		/**
		 * Null until the first add and again after each flush, so each bundle gets its own list.
		 */
		private List<Packet<? super PacketListenerPlayOut>> buffer;

		BundleImpl(Collection<? extends Player> audience, int cap) {
			this.audience = audience;
			this.cap = cap;
		}

		@Override
		public void add(Particle particle, Object data, double x, double y, double z,
				int count, float offsetX, float offsetY, float offsetZ, float speed,
				boolean force) {
			// Same filtering as sendParticle: a null particle, empty audience or unsupported data
			// adds nothing.
			if (particle == null || audience.isEmpty()) return;
			ParticleParam opts;
			try {
				opts = CraftParticle.createParticleParam(particle, data);
			} catch (Exception ex) {
				return;
			}
			PacketPlayOutWorldParticles pkt = new PacketPlayOutWorldParticles(opts, force, force, x, y, z, offsetX, offsetY, offsetZ, speed, count);
			if (buffer == null) {
				buffer = new ArrayList<>(cap);
			}
			buffer.add(pkt);
			if (buffer.size() >= cap) {
				// cap reached mid-emission: ship this bundle, start a fresh one.
				flush();
			}
		}

		@Override
		public void close() {
			// Sends whatever remains below cap; without this call a partly filled buffer is never
			// sent.
			flush();
		}

		private void flush() {
			if (buffer == null || buffer.isEmpty()) {
				buffer = null;
				return;
			}
			ClientboundBundlePacket bundle = new ClientboundBundlePacket(buffer);
			// Dropping the reference before sending means the next add starts a new list and never
			// touches the list wrapped by this bundle.
			buffer = null;
			// Audience filtering happens at flush time, so shouldDispatchTo is checked once per
			// bundle, not once per add.
			for (Player p : audience) {
				if (!VolatileParticleHandler.shouldDispatchTo(p)) continue;
				((CraftPlayer) p).getHandle().g.b(bundle);
			}
		}

	}

}
