/*
 * Delivers particle packets to players, either immediately or grouped into ClientboundBundlePacket
 * batches. With tick batching enabled in the Mythic configuration, sendParticle queues each packet
 * per player UUID in a shared concurrent map, and flushTick drains every queue into bundles sized
 * by the configured cap. With batching off, sendParticle sends to each player directly, and
 * openBundle hands out a BundleImpl that buffers packets until its cap is reached or it is closed.
 * Quitting players have their queue removed through a PlayerQuitEvent subscription.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3;

import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileParticleHandler;

import java.util.Collection;
import java.util.UUID;

import net.minecraft.network.protocol.game.PacketPlayOutWorldParticles;

import org.bukkit.Particle;
import org.bukkit.craftbukkit.v1_21_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class VolatileParticleHandlerImpl implements VolatileParticleHandler {

    /**
     * Per-player particle packets queued while tick batching is enabled. Each
     * queue is drained by {@link #flushTick()} and sent in bundle packets.
     */
    private final java.util.concurrent.ConcurrentHashMap<UUID, java.util.concurrent.ConcurrentLinkedQueue<net.minecraft.network.protocol.Packet<? super net.minecraft.network.protocol.game.PacketListenerPlayOut>>> queues = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The quit handler removes the same UUID key that sendParticle queues under, so a departed
     * player's pending packets do not linger in the map.
     */
    public VolatileParticleHandlerImpl(VolatileCodeHandler handler) {
        io.lumine.mythic.bukkit.utils.Events.subscribe(org.bukkit.event.player.PlayerQuitEvent.class)
                .handler(e -> queues.remove(e.getPlayer().getUniqueId()));
    }

    private static boolean tickBatch() {
        return io.lumine.mythic.bukkit.MythicBukkit.inst().getConfiguration().isParticleTickBatchEnabled();
    }

    /**
     * Keeps the configured size within 1 to 4096: a value of -5 becomes 1 and 5000 becomes 4096,
     * and the floor keeps flushTick's ArrayList capacity from going negative.
     */
    private static int bundleCap() {
        int cap = io.lumine.mythic.bukkit.MythicBukkit.inst().getConfiguration().getParticleBundleSize();
        return Math.min(Math.max(cap, 1), 4096);
    }

    @Override
    public void sendParticle(Collection<? extends Player> audience, Particle particle, Object data,
                             double x, double y, double z, int count,
                             float offsetX, float offsetY, float offsetZ, float speed, boolean force) {
        // An empty audience skips packet creation entirely; a null audience would throw on
        // isEmpty.
        if (particle == null || audience.isEmpty()) return;

        net.minecraft.core.particles.ParticleParam opts;
        try {
            opts = org.bukkit.craftbukkit.v1_21_R3.CraftParticle.createParticleParam(particle, data);
        } catch (Exception ex) {
            // Skip particles whose data can't be converted.
            return;
        }

        // Both boolean arguments receive the caller's force flag, and the single packet built here
        // is shared by all recipients.
        PacketPlayOutWorldParticles pkt = new PacketPlayOutWorldParticles(
                opts, force, force, x, y, z, offsetX, offsetY, offsetZ, speed, count);

        // Batch mode only enqueues, and nothing is sent until flushTick; computeIfAbsent
        // atomically creates a missing queue, so concurrent callers never get two queues for one
        // player.
        if (tickBatch()) {
            for (Player p : audience) {
                // Players that shouldDispatchTo rejects are skipped in both modes.
                if (!VolatileParticleHandler.shouldDispatchTo(p)) continue;
                queues.computeIfAbsent(p.getUniqueId(), k -> new java.util.concurrent.ConcurrentLinkedQueue<>()).add(pkt);
            }
        } else {
            // The direct path gives each eligible player one unbundled packet per particle, passed
            // to b on the handle's f.
            for (Player p : audience) {
                if (!VolatileParticleHandler.shouldDispatchTo(p)) continue;
                ((CraftPlayer) p).getHandle().f.b(pkt);
            }
        }
    }

    @Override
    public io.lumine.mythic.api.volatilecode.handlers.ParticleBundle openBundle(
            Collection<? extends Player> audience, int bundleSize) {
        // When tick batching is on, the direct adapter is returned because queued packets are
        // already bundled per tick by flushTick.
        if (tickBatch()) {
            return io.lumine.mythic.api.volatilecode.handlers.ParticleBundle.direct(this, audience);
        }
        // The caller's size is clamped to 1 to 4096, so 0 flushes on every add and 9000 becomes
        // 4096.
        final int cap = bundleSize < 1 ? 1 : Math.min(bundleSize, 4096);
        return new BundleImpl(audience, cap);
    }

    /**
     * Accumulates particle packets and sends them inside a single
     * ClientboundBundlePacket once {@link #close()} fires, or once the buffer
     * hits the cap.
     */
    private static final class BundleImpl implements io.lumine.mythic.api.volatilecode.handlers.ParticleBundle {
        private final Collection<? extends Player> audience;
        private final int cap;
        /**
         * Null until the first add and reset to null by each flush, so an unused bundle allocates
         * nothing.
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
            // A null particle or an empty audience adds nothing to the buffer.
            if (particle == null || audience.isEmpty()) return;

            net.minecraft.core.particles.ParticleParam opts;
            try {
                opts = org.bukkit.craftbukkit.v1_21_R3.CraftParticle.createParticleParam(particle, data);
            } catch (Exception ex) {
                // Particle data that cannot be converted drops only this particle, and the buffer
                // is left unchanged.
                return;
            }

            PacketPlayOutWorldParticles pkt = new PacketPlayOutWorldParticles(
                    opts, force, force, x, y, z, offsetX, offsetY, offsetZ, speed, count);
            if (buffer == null) buffer = new java.util.ArrayList<>(cap);
            buffer.add(pkt);
            // With cap 4, ten adds send bundles on the fourth and eighth adds and leave two
            // packets for close.
            if (buffer.size() >= cap) flush();
        }

        @Override
        public void close() {
            // Sends only the remainder; buffer stays null afterward, so a later add would begin a
            // new list.
            flush();
        }

        private void flush() {
            // An empty or never-filled bundle sends no packet.
            if (buffer == null || buffer.isEmpty()) {
                buffer = null;
                return;
            }
            net.minecraft.network.protocol.game.ClientboundBundlePacket bundle =
                    new net.minecraft.network.protocol.game.ClientboundBundlePacket(buffer);
            // Nulling the field after building the bundle makes the next add start a new list
            // instead of reusing the one given to the packet.
            buffer = null;
            for (Player p : audience) {
                // Eligibility is checked at send time, not when the particle was added.
                if (!VolatileParticleHandler.shouldDispatchTo(p)) continue;
                ((CraftPlayer) p).getHandle().f.b(bundle);
            }
        }
    }

    @Override
    public void flushTick() {
        // Returns early only when the map has no entries, since drained queues remain until their
        // player quits.
        if (queues.isEmpty()) return;
        final int cap = bundleCap();
        for (java.util.Map.Entry<UUID, java.util.concurrent.ConcurrentLinkedQueue<net.minecraft.network.protocol.Packet<? super net.minecraft.network.protocol.game.PacketListenerPlayOut>>> entry : queues.entrySet()) {
            final java.util.concurrent.ConcurrentLinkedQueue<net.minecraft.network.protocol.Packet<? super net.minecraft.network.protocol.game.PacketListenerPlayOut>> queue = entry.getValue();
            if (queue.isEmpty()) continue;
            org.bukkit.entity.Player player = org.bukkit.Bukkit.getPlayer(entry.getKey());
            // Packets queued for a UUID that no longer resolves to an online player are cleared
            // rather than sent.
            if (player == null) {
                queue.clear();
                continue;
            }
            net.minecraft.server.network.PlayerConnection connection = ((CraftPlayer) player).getHandle().f;
            // The capacity is capped at 64 so a cap near 4096 does not preallocate a large list
            // for every player on each tick.
            java.util.List<net.minecraft.network.protocol.Packet<? super net.minecraft.network.protocol.game.PacketListenerPlayOut>> chunk = new java.util.ArrayList<>(Math.min(cap, 64));
            net.minecraft.network.protocol.Packet<? super net.minecraft.network.protocol.game.PacketListenerPlayOut> pkt;
            while ((pkt = queue.poll()) != null) {
                chunk.add(pkt);
                // With cap 2 and five queued packets, two bundles of two go out in the loop and
                // one packet follows after it.
                if (chunk.size() >= cap) {
                    connection.b(new net.minecraft.network.protocol.game.ClientboundBundlePacket(chunk));
                    chunk = new java.util.ArrayList<>(Math.min(cap, 64));
                }
            }
            // Sends the leftover partial chunk, if there is one.
            if (!chunk.isEmpty()) {
                connection.b(new net.minecraft.network.protocol.game.ClientboundBundlePacket(chunk));
            }
        }
    }
}
