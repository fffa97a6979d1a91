/*
 * Sends particle packets to players, either one at a time or grouped into ClientboundBundlePacket
 * batches. When tick batching is on in the Mythic configuration, sendParticle only queues each
 * packet under the player's UUID in a shared concurrent map, and flushTick later drains those
 * queues into bundles no larger than the configured bundle size. When tick batching is off,
 * sendParticle writes to each player at once, and openBundle returns a BundleImpl that buffers
 * packets until it reaches its cap or is closed. A PlayerQuitEvent subscription removes the
 * leaving player's queue from the map.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1;

import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileParticleHandler;

import java.util.Collection;
import java.util.UUID;

import net.minecraft.network.protocol.game.PacketPlayOutWorldParticles;

import org.bukkit.Particle;
import org.bukkit.craftbukkit.v1_21_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class VolatileParticleHandlerImpl implements VolatileParticleHandler {

    /**
     * Per-player particle packets queued while tick batching is enabled. Each
     * queue is drained by {@link #flushTick()} and sent in bundle packets.
     */
    private final java.util.concurrent.ConcurrentHashMap<UUID, java.util.concurrent.ConcurrentLinkedQueue<net.minecraft.network.protocol.Packet<? super net.minecraft.network.protocol.game.PacketListenerPlayOut>>> queues = new java.util.concurrent.ConcurrentHashMap<>();

    public VolatileParticleHandlerImpl(VolatileCodeHandler handler) {
        // Drop the per-player queue when they log off so a long-lived map
        // doesn't accumulate UUIDs.
        io.lumine.mythic.bukkit.utils.Events.subscribe(org.bukkit.event.player.PlayerQuitEvent.class)
                .handler(e -> queues.remove(e.getPlayer().getUniqueId()));
    }

    /**
     * The mode is read from the configuration on every call rather than cached, so each
     * sendParticle or openBundle call decides it afresh.
     */
    private static boolean tickBatch() {
        return io.lumine.mythic.bukkit.MythicBukkit.inst().getConfiguration().isParticleTickBatchEnabled();
    }

    /**
     * Clamps the configured size to the range 1 to 4096, so 0 becomes 1, 10000 becomes 4096 and
     * 200 stays 200; the lower bound also keeps new ArrayList(Math.min(cap, 64)) in flushTick from
     * getting a negative capacity.
     */
    private static int bundleCap() {
        int cap = io.lumine.mythic.bukkit.MythicBukkit.inst().getConfiguration().getParticleBundleSize();
        return Math.min(Math.max(cap, 1), 4096);
    }

    @Override
    public void sendParticle(Collection<? extends Player> audience, Particle particle, Object data,
                             double x, double y, double z, int count,
                             float offsetX, float offsetY, float offsetZ, float speed, boolean force) {
        // An empty audience returns before any conversion work; a null audience is not checked and
        // would throw on isEmpty.
        if (particle == null || audience.isEmpty()) return;

        net.minecraft.core.particles.ParticleParam opts;
        try {
            opts = org.bukkit.craftbukkit.v1_21_R1.CraftParticle.createParticleParam(particle, data);
        } catch (Exception ex) {
            // Skip particles whose data can't be converted.
            return;
        }

        // One packet is built, and that same instance is queued for or sent to every recipient.
        PacketPlayOutWorldParticles pkt = new PacketPlayOutWorldParticles(
                opts, force, x, y, z, offsetX, offsetY, offsetZ, speed, count);

        // In batch mode nothing reaches the network here; computeIfAbsent on the ConcurrentHashMap
        // atomically creates a player's queue on their first particle, so concurrent callers share
        // one queue per UUID.
        if (tickBatch()) {
            for (Player p : audience) {
                // A player rejected by shouldDispatchTo gets neither a queued packet nor a direct
                // one.
                if (!VolatileParticleHandler.shouldDispatchTo(p)) continue;
                queues.computeIfAbsent(p.getUniqueId(), k -> new java.util.concurrent.ConcurrentLinkedQueue<>()).add(pkt);
            }
        } else {
            // In immediate mode each eligible player gets one unbundled packet per particle,
            // passed to b on the handle's c.
            for (Player p : audience) {
                if (!VolatileParticleHandler.shouldDispatchTo(p)) continue;
                ((CraftPlayer) p).getHandle().c.b(pkt);
            }
        }
    }

    @Override
    public io.lumine.mythic.api.volatilecode.handlers.ParticleBundle openBundle(
            Collection<? extends Player> audience, int bundleSize) {
        if (tickBatch()) {
            // Tick-batch mode already bundles packets per tick, so hand back the direct adapter.
            return io.lumine.mythic.api.volatilecode.handlers.ParticleBundle.direct(this, audience);
        }
        // This cap comes from the caller rather than the configuration: a bundleSize of 0 or less
        // gives 1, so every add flushes at once, and 10000 gives 4096.
        final int cap = bundleSize < 1 ? 1 : Math.min(bundleSize, 4096);
        return new BundleImpl(audience, cap);
    }

    /**
     * Accumulates particle packets and sends them inside a single
     * ClientboundBundlePacket once {@link #close()} fires, or once the buffer
     * hits the cap.
     */
    private static final class BundleImpl implements io.lumine.mythic.api.volatilecode.handlers.ParticleBundle {
        /**
         * Held by reference and iterated only at flush time, so eligibility reflects the players
         * at the moment of sending.
         */
        private final Collection<? extends Player> audience;
        private final int cap;
        /**
         * Created lazily on the first add and set back to null after each flush, so an idle bundle
         * holds no list.
         */
        private java.util.List<net.minecraft.network.protocol.Packet<? super net.minecraft.network.protocol.game.PacketListenerPlayOut>> buffer;

        BundleImpl(Collection<? extends Player> audience, int cap) {
            this.audience = audience;
            this.cap = cap;
        }

        @Override
        public void add(Particle particle, Object data,
                        double x, double y, double z, int count,
                        float offsetX, float offsetY, float offsetZ, float speed, boolean force) {
            // Applies the same guards as sendParticle: a null particle, an empty audience or data
            // that cannot be converted adds nothing.
            if (particle == null || audience.isEmpty()) return;

            net.minecraft.core.particles.ParticleParam opts;
            try {
                opts = org.bukkit.craftbukkit.v1_21_R1.CraftParticle.createParticleParam(particle, data);
            } catch (Exception ex) {
                // Skip particles whose data can't be converted.
                return;
            }

            PacketPlayOutWorldParticles pkt = new PacketPlayOutWorldParticles(
                    opts, force, x, y, z, offsetX, offsetY, offsetZ, speed, count);
            if (buffer == null) buffer = new java.util.ArrayList<>(cap);
            buffer.add(pkt);
            // With cap 3, five adds send a bundle of three on the third add and leave two for
            // close.
            if (buffer.size() >= cap) flush();
        }

        @Override
        public void close() {
            // Only the remainder is sent; because flush leaves buffer null, a later add would
            // start a new list.
            flush();
        }

        private void flush() {
            // A bundle with nothing buffered sends no packet.
            if (buffer == null || buffer.isEmpty()) {
                buffer = null;
                return;
            }
            net.minecraft.network.protocol.game.ClientboundBundlePacket bundle =
                    new net.minecraft.network.protocol.game.ClientboundBundlePacket(buffer);
            // Clearing the field after building the bundle makes the next add start a new list
            // instead of appending to the one just passed to the packet.
            buffer = null;
            for (Player p : audience) {
                if (!VolatileParticleHandler.shouldDispatchTo(p)) continue;
                ((CraftPlayer) p).getHandle().c.b(bundle);
            }
        }
    }

    @Override
    public void flushTick() {
        // Returns at once only when the map has no entries; drained queues stay in the map until
        // their player quits.
        if (queues.isEmpty()) return;
        // Read once per pass, so every player in this flush uses the same cap.
        final int cap = bundleCap();
        for (java.util.Map.Entry<UUID, java.util.concurrent.ConcurrentLinkedQueue<net.minecraft.network.protocol.Packet<? super net.minecraft.network.protocol.game.PacketListenerPlayOut>>> entry : queues.entrySet()) {
            final java.util.concurrent.ConcurrentLinkedQueue<net.minecraft.network.protocol.Packet<? super net.minecraft.network.protocol.game.PacketListenerPlayOut>> queue = entry.getValue();
            if (queue.isEmpty()) continue;
            org.bukkit.entity.Player player = org.bukkit.Bukkit.getPlayer(entry.getKey());
            // A UUID with no online player has its pending packets discarded, while the empty
            // queue stays in the map.
            if (player == null) {
                queue.clear();
                continue;
            }
            net.minecraft.server.network.PlayerConnection connection = ((CraftPlayer) player).getHandle().c;
            // The starting capacity is limited to 64 so that a large cap does not preallocate
            // thousands of slots per player on every tick.
            java.util.List<net.minecraft.network.protocol.Packet<? super net.minecraft.network.protocol.game.PacketListenerPlayOut>> chunk = new java.util.ArrayList<>(Math.min(cap, 64));
            net.minecraft.network.protocol.Packet<? super net.minecraft.network.protocol.game.PacketListenerPlayOut> pkt;
            // poll removes packets one at a time, so a packet added concurrently is sent either in
            // this pass or in the next one.
            while ((pkt = queue.poll()) != null) {
                chunk.add(pkt);
                // With cap 3 and seven queued packets, bundles of three and three go out inside
                // the loop and the last packet goes out after it.
                if (chunk.size() >= cap) {
                    connection.b(new net.minecraft.network.protocol.game.ClientboundBundlePacket(chunk));
                    chunk = new java.util.ArrayList<>(Math.min(cap, 64));
                }
            }
            // Sends whatever is left below the cap; if the last chunk filled exactly, this list is
            // empty and nothing extra is sent.
            if (!chunk.isEmpty()) {
                connection.b(new net.minecraft.network.protocol.game.ClientboundBundlePacket(chunk));
            }
        }
    }
}
