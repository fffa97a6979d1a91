/*
 * Converts Bukkit particle calls into vanilla level-particle packets. They are sent at once,
 * queued per player for flushTick, or grouped by a ParticleBundle. sendParticle fills the shared
 * queue map, flushTick drains it, and a quit listener drops a player's queue. openBundle returns
 * ParticleBundle.direct when tick batching is on and the buffering BundleImpl otherwise, so
 * explicit bundles do not add a second layer of grouping on top of the per-tick queues.
 */
package io.lumine.mythic.core.volatilecode.v26_2;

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
 * Bukkit-API particle dispatch.
 * <p>
 * Two modes, branching on the particle tick-batch configuration setting:
 * <ul>
 *   <li>tick batching disabled: each {@link #sendParticle} builds its own
 *       ClientboundLevelParticlesPacket and dispatches immediately.</li>
 *   <li>tick batching enabled: packets queue into per-player ConcurrentLinkedQueues.
 *       {@link #flushTick} drains each queue by polling packets and building
 *       ClientboundBundlePackets of up to the configured particle bundle size.</li>
 * </ul>
 */
public class VolatileParticleHandlerImpl implements VolatileParticleHandler {

    /**
     * The same packet object can sit in many queues, because one packet is built per call and
     * added for each recipient.
     */
    private final ConcurrentHashMap<UUID, ConcurrentLinkedQueue<Packet<? super ClientGamePacketListener>>> queues = new ConcurrentHashMap<>();

    public VolatileParticleHandlerImpl(VolatileCodeHandler handler) {
        Events.subscribe(PlayerQuitEvent.class)
            .handler(e -> queues.remove(e.getPlayer().getUniqueId()));
    }

    /**
     * The configuration is read on every call, so a change applies from the next send or flush.
     */
    private static boolean tickBatch() {
        return MythicBukkit.inst().getConfiguration().isParticleTickBatchEnabled();
    }

    private static int bundleCap() {
        int cap = MythicBukkit.inst().getConfiguration().getParticleBundleSize();
        // Clamps the configured size to the range 1 to 4096: 0 gives 1, 10000 gives 4096, and 200
        // stays 200.
        return Math.min(Math.max(cap, 1), 4096);
    }

    @Override
    public void sendParticle(Collection<? extends Player> audience, Particle particle, Object data,
                             double x, double y, double z, int count,
                             float offsetX, float offsetY, float offsetZ, float speed,
                             boolean force) {
        // Returns before any conversion work when there is nothing to send or no one to send it
        // to.
        if (particle == null || audience.isEmpty()) return;
        ParticleOptions opts;
        try {
            // A particle and data pair that cannot be converted is dropped without a packet.
            opts = CraftParticle.createParticleParam(particle, data);
        } catch (Exception ex) {
            return;
        }
        // Built once and shared by the whole audience. The single force flag fills both boolean
        // parameters.
        ClientboundLevelParticlesPacket pkt = new ClientboundLevelParticlesPacket(
            opts, force, force, x, y, z, offsetX, offsetY, offsetZ, speed, count);

        if (tickBatch()) {
            for (Player p : audience) {
                if (!VolatileParticleHandler.shouldDispatchTo(p)) continue;
                // computeIfAbsent creates a player's queue atomically on their first packet, so
                // concurrent senders cannot create two queues.
                queues.computeIfAbsent(p.getUniqueId(), k -> new ConcurrentLinkedQueue<>()).add(pkt);
            }
        } else {
            // The packet is sent at once to each recipient that shouldDispatchTo allows.
            for (Player p : audience) {
                if (!VolatileParticleHandler.shouldDispatchTo(p)) continue;
                ((CraftPlayer) p).getHandle().connection.send((Packet) pkt);
            }
        }
    }

    @Override
    public ParticleBundle openBundle(Collection<? extends Player> audience, int bundleSize) {
        if (tickBatch()) return ParticleBundle.direct(this, audience);
        // Clamps the caller's size to the same range as bundleCap: 0 gives 1, and 5000 gives 4096.
        int cap = bundleSize < 1 ? 1 : Math.min(bundleSize, 4096);
        return new BundleImpl(audience, cap);
    }

    @Override
    public void flushTick() {
        if (queues.isEmpty()) return;
        int cap = bundleCap();
        for (Map.Entry<UUID, ConcurrentLinkedQueue<Packet<? super ClientGamePacketListener>>> entry : queues.entrySet()) {
            ConcurrentLinkedQueue<Packet<? super ClientGamePacketListener>> queue = entry.getValue();
            if (queue.isEmpty()) continue;
            Player player = Bukkit.getPlayer(entry.getKey());
            // A player who is offline but still has an entry, for example because a packet was
            // queued after the quit listener ran, has their queue emptied. The entry itself stays
            // in the map.
            if (player == null) {
                queue.clear();
                continue;
            }
            ServerGamePacketListenerImpl connection = ((CraftPlayer) player).getHandle().connection;
            // The initial capacity is capped at 64, so a large bundle size does not allocate a
            // large list for a few packets.
            List<Packet<? super ClientGamePacketListener>> chunk = new ArrayList<>(Math.min(cap, 64));
            Packet<? super ClientGamePacketListener> pkt;
            // Polling drains the queue, and packets added during the drain may go out in this same
            // pass. With cap 100 and 250 packets queued, the player gets bundles of 100, 100 and
            // 50.
            while ((pkt = queue.poll()) != null) {
                chunk.add(pkt);
                if (chunk.size() >= cap) {
                    connection.send((Packet) new ClientboundBundlePacket(chunk));
                    // A fresh list is started instead of clearing the old one, so the list given
                    // to the sent bundle is not changed afterward.
                    chunk = new ArrayList<>(Math.min(cap, 64));
                }
            }
            if (!chunk.isEmpty()) {
                connection.send((Packet) new ClientboundBundlePacket(chunk));
            }
        }
    }

    /**
     * Collects packets for one fixed audience into bundles of at most cap. The buffer is created
     * on the first add and set back to null after each flush.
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
                        int count, float offsetX, float offsetY, float offsetZ, float speed,
                        boolean force) {
            if (particle == null || audience.isEmpty()) return;
            ParticleOptions opts;
            try {
                opts = CraftParticle.createParticleParam(particle, data);
            } catch (Exception ex) {
                return;
            }
            ClientboundLevelParticlesPacket pkt = new ClientboundLevelParticlesPacket(
                opts, force, force, x, y, z, offsetX, offsetY, offsetZ, speed, count);
            // Allocated with the full cap, because a flush happens once exactly cap packets are
            // held.
            if (buffer == null) buffer = new ArrayList<>(cap);
            buffer.add(pkt);
            // With cap 3, the third add sends a bundle of three and the fourth starts a new
            // buffer.
            if (buffer.size() >= cap) flush();
        }

        @Override
        public void close() {
            // Sends whatever is left. A partial buffer goes out only when close is called.
            flush();
        }

        private void flush() {
            if (buffer == null || buffer.isEmpty()) {
                buffer = null;
                return;
            }
            ClientboundBundlePacket bundle = new ClientboundBundlePacket(buffer);
            // Cleared before sending so the next add starts a new list. The one bundle object goes
            // to every allowed member of the audience, checked by shouldDispatchTo at flush time.
            buffer = null;
            for (Player p : audience) {
                if (!VolatileParticleHandler.shouldDispatchTo(p)) continue;
                ((CraftPlayer) p).getHandle().connection.send((Packet) bundle);
            }
        }
    }
}
