/*
 * Turns Bukkit particle arguments into NMS world-particle packets and, depending on a
 * configuration flag read per call, either passes each packet straight to every recipient's
 * connection or queues it per player for flushTick to send in bundle packets. The queues map links
 * three paths: sendParticle adds to it, flushTick drains it, and the quit listener removes a
 * leaving player's queue. In direct mode openBundle gives a BundleImpl that buffers packets and
 * sends them as bundles.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3;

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
import org.bukkit.craftbukkit.v1_20_R3.CraftParticle;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * NMS-backed particle dispatch.
 *
 * <p>In tick-batch mode packets are queued per-player and flushed once per tick via {@link #flushTick()},
 * split into bundles of at most the configured bundle size; in direct mode they hit the wire immediately.
 */
public class VolatileParticleHandlerImpl implements VolatileParticleHandler {

    /** Per-recipient pending packet queue, drained once per tick by {@link #flushTick()}. */
    private final ConcurrentHashMap<UUID, ConcurrentLinkedQueue<Packet<PacketListenerPlayOut>>> queues
            = new ConcurrentHashMap<>();

    /**
     * Removal keys on the same UUID that sendParticle queues under, so anything still pending for
     * a quitting player is discarded with the entry before flushTick reaches it.
     */
    public VolatileParticleHandlerImpl(VolatileCodeHandler handler) {
        // Purge the queue when a player leaves so we never leak entries.
        Events.subscribe(PlayerQuitEvent.class)
                .handler(e -> queues.remove(e.getPlayer().getUniqueId()));
    }

    private static boolean tickBatch() {
        // Looked up on each call, so switching the setting takes effect on the next particle or
        // bundle.
        return MythicBukkit.inst().getConfiguration().isParticleTickBatchEnabled();
    }

    /**
     * Max packets per {@code ClientboundBundlePacket}, from the configured bundle size.
     * Clamped to {@code [1, 4096]}.
     */
    private static int bundleCap() {
        int cap = MythicBukkit.inst().getConfiguration().getParticleBundleSize();
        // For example, a configured -3 becomes 1, 5000 becomes 4096, and 128 stays 128.
        return Math.min(Math.max(cap, 1), 4096);
    }

    @Override

    public void sendParticle(Collection<? extends Player> audience, Particle particle, Object data,
                             double x, double y, double z,
                             int count, float offsetX, float offsetY, float offsetZ, float speed, boolean force) {
        // Returns before conversion when nobody would receive the packet.
        if (particle == null || audience.isEmpty()) return;
        ParticleParam opts;
        try {
            // Conversion takes data as given, null included; the catch turns any failure into a
            // dropped particle rather than an error for the caller.
            opts = CraftParticle.createParticleParam(particle, data);
        } catch (Exception ex) {
            return;
        }

        // A single packet instance serves every recipient of this call, whether queued or passed
        // on directly.
        PacketPlayOutWorldParticles pkt = new PacketPlayOutWorldParticles(
                opts, force, x, y, z, offsetX, offsetY, offsetZ, speed, count);

        if (tickBatch()) {
            for (Player p : audience) {
                if (!VolatileParticleHandler.shouldDispatchTo(p)) continue;
                // The player's queue is created with their first queued packet; the concurrent map
                // and queue let these adds run alongside flushTick's polling without extra
                // locking.
                queues.computeIfAbsent(p.getUniqueId(), k -> new ConcurrentLinkedQueue<>()).add(pkt);
            }
        } else {
            for (Player p : audience) {
                if (!VolatileParticleHandler.shouldDispatchTo(p)) continue;
                ((CraftPlayer) p).getHandle().c.b(pkt);
            }
        }
    }

    @Override

    public ParticleBundle openBundle(Collection<? extends Player> audience, int bundleSize) {
        if (tickBatch()) {
            // Tick-batch mode subsumes scoped bundling: everything already coalesces per tick.
            return ParticleBundle.direct(this, audience);
        }
        // Clamps the caller's size to the same 1 to 4096 range as bundleCap: 0 becomes 1, 9000
        // becomes 4096, 32 stays 32.
        int cap = bundleSize < 1 ? 1 : Math.min(bundleSize, 4096);
        return new BundleImpl(audience, cap);
    }

    @Override
    public void flushTick() {
        // Entries persist after draining, because only quitting removes them, so this exit helps
        // only while no queue exists yet.
        if (queues.isEmpty()) return;
        int cap = bundleCap();
        for (Map.Entry<UUID, ConcurrentLinkedQueue<Packet<PacketListenerPlayOut>>> entry : queues.entrySet()) {
            ConcurrentLinkedQueue<Packet<PacketListenerPlayOut>> queue = entry.getValue();
            if (queue.isEmpty()) continue;
            Player player = Bukkit.getPlayer(entry.getKey());
            // If no online player matches the UUID, its queued packets are cleared while the entry
            // itself stays until the quit listener runs.
            if (player == null) { queue.clear(); continue; }
            PlayerConnection connection = ((CraftPlayer) player).getHandle().c;
            // Drain up to `cap` packets per outgoing bundle packet.
            List<Packet<PacketListenerPlayOut>> chunk = new ArrayList<>(Math.min(cap, 64));
            Packet<PacketListenerPlayOut> pkt;
            // Packets added to this queue during the loop are polled too, so they leave in this
            // pass.
            while ((pkt = queue.poll()) != null) {
                chunk.add(pkt);
                // With cap 4 and ten queued packets, bundles of four and four are sent inside the
                // loop and the final two after it.
                if (chunk.size() >= cap) {
                    connection.b(new ClientboundBundlePacket(chunk));
                    // A new list is started rather than clearing the old one, which now belongs to
                    // the bundle; the 64-slot starting capacity avoids preallocating up to 4096
                    // slots.
                    chunk = new ArrayList<>(Math.min(cap, 64));
                }
            }
            // Sends whatever is left below cap; nothing is sent when the queue divided evenly.
            if (!chunk.isEmpty()) {
                connection.b(new ClientboundBundlePacket(chunk));
            }
        }
    }

    /**
     * Non-tick-batch bundle: buffers translated {@link PacketPlayOutWorldParticles} packets
     * until {@link #close()} or until the buffer reaches {@code cap}, at which point they get bundled into a single
     * {@link ClientboundBundlePacket} per recipient.
     */
    private static final class BundleImpl implements ParticleBundle {
        /**
         * Held by reference and iterated at each flush, so the recipients are those in the
         * collection at flush time.
         */
        private final Collection<? extends Player> audience;
        private final int cap;

        /**
         * Allocated lazily on the first add and reset to null by each flush.
         */
        private List<Packet<PacketListenerPlayOut>> buffer;

        BundleImpl(Collection<? extends Player> audience, int cap) {
            this.audience = audience;
            this.cap = cap;
        }

        @Override
        public void add(Particle particle, Object data,
                        double x, double y, double z,
                        int count, float offsetX, float offsetY, float offsetZ, float speed, boolean force) {
            if (particle == null || audience.isEmpty()) return;
            ParticleParam opts;
            try {
                opts = CraftParticle.createParticleParam(particle, data);
            } catch (Exception ex) {
                return;
            }
            PacketPlayOutWorldParticles pkt = new PacketPlayOutWorldParticles(
                    opts, force, x, y, z, offsetX, offsetY, offsetZ, speed, count);
            if (buffer == null) buffer = new ArrayList<>(cap);
            buffer.add(pkt);
            // With cap 3, five adds send one bundle on the third and leave two buffered until
            // close.
            if (buffer.size() >= cap) {
                flush();
            }
        }

        @Override
        public void close() {
            // Remaining buffered packets are passed on only here, so an unclosed bundle keeps them
            // back.
            flush();
        }

        private void flush() {
            if (buffer == null || buffer.isEmpty()) { buffer = null; return; }

            ClientboundBundlePacket bundle = new ClientboundBundlePacket(buffer);
            // Setting null instead of clearing keeps the list held by the bundle unchanged; the
            // next add starts a new one.
            buffer = null;
            for (Player p : audience) {
                if (!VolatileParticleHandler.shouldDispatchTo(p)) continue;
                ((CraftPlayer) p).getHandle().c.b(bundle);
            }
        }
    }
}
