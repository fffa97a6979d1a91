/*
 * Builds particle packets from Bukkit particle arguments and sends them to a set of players by one
 * of two routes, chosen from configuration on every call. With tick batching enabled, sendParticle
 * queues each packet per player UUID in a shared concurrent map, and flushTick later drains those
 * queues into bundle packets no larger than the configured size. Otherwise packets go straight to
 * each player's connection. openBundle returns a BundleImpl that buffers packets and sends them as
 * one bundle to its whole audience when full or on close. When tick batching is on, it hands back
 * a direct bundle instead. A player quitting drops that player's queue.
 */
package io.lumine.mythic.core.volatilecode.v26_1;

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

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.bukkit.Bukkit;
import org.bukkit.Particle;
import org.bukkit.craftbukkit.CraftParticle;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Particle dispatch that either sends particle packets directly or, when tick
 * batching is enabled, queues them per player and sends them as
 * {@link ClientboundBundlePacket}s on {@link #flushTick()}.
 */
public class VolatileParticleHandlerImpl implements VolatileParticleHandler {

    /**
     * The same packet instance is added to the queue of every recipient; queues are created lazily
     * on first use and removed when the player quits.
     */
    private final ConcurrentHashMap<UUID, ConcurrentLinkedQueue<Packet<? super ClientGamePacketListener>>> queues = new ConcurrentHashMap<>();

    public VolatileParticleHandlerImpl(VolatileCodeHandler h) {
        // Removing the queue on quit discards that player's pending packets so the map does not
        // keep growing with departed players.
        Events.subscribe(PlayerQuitEvent.class).handler(e -> queues.remove(e.getPlayer().getUniqueId()));
    }

    private static boolean tickBatch() {
        return MythicBukkit.inst().getConfiguration().isParticleTickBatchEnabled();
    }

    private static int bundleCap() {
        int cap = MythicBukkit.inst().getConfiguration().getParticleBundleSize();
        // Clamps the configured size to the range 1 to 4096, so 0 becomes 1, 10000 becomes 4096
        // and 256 stays 256.
        return Math.min(Math.max(cap, 1), 4096);
    }

    @Override
    public void sendParticle(Collection<? extends Player> audience, Particle particle, Object data,
                             double x, double y, double z, int count,
                             float offsetX, float offsetY, float offsetZ, float speed, boolean force) {
        // Returns before any conversion work when there is nothing to send or no one to send it
        // to.
        if (particle == null || audience.isEmpty()) return;
        ParticleOptions opts;
        try {
            opts = CraftParticle.createParticleParam(particle, data);
        } catch (Exception ex) {
            // Data could not be converted for this particle; skip it.
            return;
        }
        // The single force value fills both boolean flags of the packet.
        ClientboundLevelParticlesPacket pkt = new ClientboundLevelParticlesPacket(
                opts, force, force, x, y, z, offsetX, offsetY, offsetZ, speed, count);
        // Batching is checked on every call, so a configuration change applies to the next
        // particle; packets already queued still wait for flushTick.
        if (tickBatch()) {
            for (Player p : audience) {
                // shouldDispatchTo filters recipients the same way in both routes.
                if (!VolatileParticleHandler.shouldDispatchTo(p)) continue;
                queues.computeIfAbsent(p.getUniqueId(), k -> new ConcurrentLinkedQueue<>()).add(pkt);
            }
        } else {
            for (Player p : audience) {
                if (!VolatileParticleHandler.shouldDispatchTo(p)) continue;
                ((CraftPlayer) p).getHandle().connection.send(pkt);
            }
        }
    }

    @Override
    public ParticleBundle openBundle(Collection<? extends Player> audience, int bundleSize) {
        // Under tick batching no local buffer is kept; this handler and the audience are passed to
        // ParticleBundle.direct instead.
        if (tickBatch()) return ParticleBundle.direct(this, audience);
        // Same clamp as bundleCap but applied to the caller's size, so -5 becomes 1 and 5000
        // becomes 4096.
        int cap = bundleSize < 1 ? 1 : Math.min(bundleSize, 4096);
        return new BundleImpl(audience, cap);
    }

    @Override
    public void flushTick() {
        if (queues.isEmpty()) return;
        int cap = bundleCap();
        for (Map.Entry<UUID, ConcurrentLinkedQueue<Packet<? super ClientGamePacketListener>>> entry : queues.entrySet()) {
            ConcurrentLinkedQueue<Packet<? super ClientGamePacketListener>> q = entry.getValue();
            if (q.isEmpty()) continue;
            Player p = Bukkit.getPlayer(entry.getKey());
            // An offline player's queue is emptied but its map entry stays until the quit handler
            // removes it.
            if (p == null) { q.clear(); continue; }
            ServerGamePacketListenerImpl connection = ((CraftPlayer) p).getHandle().connection;
            // Initial capacity is capped at 64 so a large bundle size does not preallocate a large
            // list for each player.
            List<Packet<? super ClientGamePacketListener>> chunk = new ArrayList<>(Math.min(cap, 64));
            Packet<? super ClientGamePacketListener> pk;
            // Polls until the queue is empty, so packets added while draining can join this flush;
            // with cap 100 and 250 queued, bundles of 100 and 100 go out here and the last 50
            // after the loop.
            while ((pk = q.poll()) != null) {
                chunk.add(pk);
                if (chunk.size() >= cap) {
                    connection.send(new ClientboundBundlePacket(chunk));
                    chunk = new ArrayList<>(Math.min(cap, 64));
                }
            }
            if (!chunk.isEmpty()) connection.send(new ClientboundBundlePacket(chunk));
        }
    }

    /**
     * Buffers packets for one audience; buffer is null between flushes and allocated on the first
     * add.
     */
    private static final class BundleImpl implements ParticleBundle {
        private final Collection<? extends Player> audience;
        private final int cap;
        private List<Packet<? super ClientGamePacketListener>> buffer;

        BundleImpl(Collection<? extends Player> audience, int cap) {
            this.audience = audience;
            this.cap = cap;
        }

        @Override
        public void add(Particle particle, Object data, double x, double y, double z,
                        int count, float offsetX, float offsetY, float offsetZ, float speed, boolean force) {
            if (particle == null || audience.isEmpty()) return;
            ParticleOptions opts;
            try {
                opts = CraftParticle.createParticleParam(particle, data);
            } catch (Exception ex) {
                // Data could not be converted for this particle; skip it.
                return;
            }
            ClientboundLevelParticlesPacket pkt = new ClientboundLevelParticlesPacket(
                    opts, force, force, x, y, z, offsetX, offsetY, offsetZ, speed, count);
            if (buffer == null) buffer = new ArrayList<>(cap);
            buffer.add(pkt);
            // With cap 3, the third add sends a bundle and resets the buffer, so the fourth add
            // starts a fresh list.
            if (buffer.size() >= cap) flush();
        }

        @Override
        public void close() { flush(); }

        private void flush() {
            // A never-used or empty buffer sends nothing.
            if (buffer == null || buffer.isEmpty()) { buffer = null; return; }
            ClientboundBundlePacket b = new ClientboundBundlePacket(buffer);
            // The list now belongs to the bundle packet, so the field is cleared before sending
            // and later adds cannot modify it.
            buffer = null;
            for (Player p : audience) {
                if (!VolatileParticleHandler.shouldDispatchTo(p)) continue;
                ((CraftPlayer) p).getHandle().connection.send(b);
            }
        }
    }
}
