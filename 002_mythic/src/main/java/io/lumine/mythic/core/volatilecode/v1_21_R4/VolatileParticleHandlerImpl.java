/*
 * Sends world-particle packets to players, either at once or by queuing them per player and later
 * sending each queue as bundle packets of bounded size. sendParticle builds one packet and reads
 * the configuration on every call. In batch mode it appends the packet to each eligible player's
 * queue in the shared concurrent map, which flushTick later drains. Otherwise it writes the packet
 * to each connection straight away. openBundle hands out a collector that sends accumulated
 * packets as one bundle, and a player's queue is dropped when they quit.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4;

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
import org.bukkit.craftbukkit.v1_21_R4.CraftParticle;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;

public class VolatileParticleHandlerImpl implements VolatileParticleHandler {

	/**
	 * One queue per player UUID, filled by sendParticle in batch mode and emptied by flushTick;
	 * the concurrent types allow adds and polls to interleave.
	 */
	private final ConcurrentHashMap<UUID, ConcurrentLinkedQueue<Packet<? super PacketListenerPlayOut>>> queues = new ConcurrentHashMap<>();

	public VolatileParticleHandlerImpl(VolatileCodeHandler handler) {
		// Removing the quitting player's queue stops the map from keeping entries for players who
		// are gone.
		Events.subscribe(PlayerQuitEvent.class).handler(event -> queues.remove(event.getPlayer().getUniqueId()));
	}

	private static boolean tickBatch() {
		return MythicBukkit.inst().getConfiguration().isParticleTickBatchEnabled();
	}

	private static int bundleCap() {
		int cap = MythicBukkit.inst().getConfiguration().getParticleBundleSize();
		// Clamps the configured size to 1..4096: 0 or -5 becomes 1, 10000 becomes 4096, 200 stays
		// 200; the lower bound guarantees every bundle holds at least one packet.
		return Math.min(Math.max(cap, 1), 4096);
	}

	@Override
	public void sendParticle(Collection<? extends Player> audience, Particle particle, Object data, double x, double y, double z,
			int count, float offsetX, float offsetY, float offsetZ, float speed, boolean force) {
		if (particle == null || audience.isEmpty())
			return;

		ParticleParam opts;
		// A particle whose data can't be converted is dropped silently rather than thrown to the
		// caller.
		try {
			opts = CraftParticle.createParticleParam(particle, data);
		}
		catch (Exception ex) {
			return;
		}

		// A single packet instance is shared by every recipient, with force passed to both boolean
		// arguments.
		PacketPlayOutWorldParticles pkt = new PacketPlayOutWorldParticles(opts, force, force, x, y, z, offsetX, offsetY, offsetZ, speed, count);

		if (tickBatch()) {
			for (Player p : audience) {
				if (!VolatileParticleHandler.shouldDispatchTo(p))
					continue;
				// The queue is created on a player's first particle; packets wait there until
				// flushTick runs.
				queues.computeIfAbsent(p.getUniqueId(), key -> new ConcurrentLinkedQueue<>()).add(pkt);
			}
		}
		else {
			for (Player p : audience) {
				if (!VolatileParticleHandler.shouldDispatchTo(p))
					continue;
				((CraftPlayer) p).getHandle().f.b(pkt);
			}
		}
	}

	@Override
	public ParticleBundle openBundle(Collection<? extends Player> audience, int bundleSize) {
		if (tickBatch()) {
			// In batch mode bundleSize is ignored and the caller gets ParticleBundle.direct bound
			// to this handler.
			return ParticleBundle.direct(this, audience);
		}
		// Same 1..4096 clamp as bundleCap, applied to the caller's size.
		int cap = bundleSize < 1 ? 1 : Math.min(bundleSize, 4096);
		return new BundleImpl(audience, cap);
	}

	@Override
	public void flushTick() {
		if (queues.isEmpty())
			return;

		int cap = bundleCap();

		for (Map.Entry<UUID, ConcurrentLinkedQueue<Packet<? super PacketListenerPlayOut>>> entry : queues.entrySet()) {
			ConcurrentLinkedQueue<Packet<? super PacketListenerPlayOut>> queue = entry.getValue();
			if (queue.isEmpty())
				continue;

			Player player = Bukkit.getPlayer(entry.getKey());
			// A UUID that no longer resolves to a player has its pending packets discarded.
			if (player == null) {
				queue.clear();
				continue;
			}

			PlayerConnection connection = ((CraftPlayer) player).getHandle().f;

			// Initial capacity is capped at 64 so a large bundle size doesn't preallocate a large
			// list.
			List<Packet<? super PacketListenerPlayOut>> chunk = new ArrayList<>(Math.min(cap, 64));
			Packet<? super PacketListenerPlayOut> pkt;
			// Drains in insertion order, splitting at cap: with cap 100 and 250 queued packets,
			// bundles of 100, 100 and 50 are sent.
			while ((pkt = queue.poll()) != null) {
				chunk.add(pkt);
				if (chunk.size() >= cap) {
					connection.b(new ClientboundBundlePacket(chunk));
					// A new list is needed because the full one now belongs to the sent bundle
					// packet.
					chunk = new ArrayList<>(Math.min(cap, 64));
				}
			}
			if (!chunk.isEmpty()) {
				connection.b(new ClientboundBundlePacket(chunk));
			}
		}
	}

	/**
	 * Buffers packets for a fixed audience and sends each full batch as one bundle; close must be
	 * called or the last partial batch is never sent.
	 */
	private static final class BundleImpl implements ParticleBundle {
		private final Collection<? extends Player> audience;
		private final int cap;
		/**
		 * Created lazily and set back to null after every flush.
		 */
		private List<Packet<? super PacketListenerPlayOut>> buffer;

		BundleImpl(Collection<? extends Player> audience, int cap) {
			this.audience = audience;
			this.cap = cap;
		}

		@Override
		public void add(Particle particle, Object data, double x, double y, double z, int count, float offsetX, float offsetY,
				float offsetZ, float speed, boolean force) {
			if (particle == null || audience.isEmpty())
				return;

			ParticleParam opts;
			try {
				opts = CraftParticle.createParticleParam(particle, data);
			}
			catch (Exception ex) {
				return;
			}

			PacketPlayOutWorldParticles pkt = new PacketPlayOutWorldParticles(opts, force, force, x, y, z, offsetX, offsetY, offsetZ, speed, count);

			if (buffer == null)
				buffer = new ArrayList<>(cap);
			buffer.add(pkt);

			// With cap 3, seven adds send two bundles of 3 here and leave 1 for close.
			if (buffer.size() >= cap) {
				flush();
			}
		}

		@Override
		public void close() {
			flush();
		}

		private void flush() {
			// Flushing an empty or absent buffer does nothing, so repeated close calls are
			// harmless.
			if (buffer == null || buffer.isEmpty()) {
				buffer = null;
				return;
			}
			ClientboundBundlePacket bundle = new ClientboundBundlePacket(buffer);
			// Cleared before sending so the next add starts a new list instead of growing the one
			// held by the bundle.
			buffer = null;
			for (Player p : audience) {
				// Eligibility is checked when the batch is sent, not when each particle was added.
				if (!VolatileParticleHandler.shouldDispatchTo(p))
					continue;
				((CraftPlayer) p).getHandle().f.b(bundle);
			}
		}
	}
}
