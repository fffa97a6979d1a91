/*
 * Installs a per-player Netty handler in each player's connection pipeline and sends NMS packets
 * to chosen audiences. The constructor subscribes to join and quit events, so injectPlayer runs on
 * each join and ejectPlayer on each quit. Both methods reach the channel through the player's
 * PlayerConnection and a reflective read of its field e. The pipelines map is the shared state:
 * injectPlayer fills it, ejectPlayer empties it, and enablePlayerActionEvent walks it. The
 * broadcast methods do not use the map and write straight to connections or entity trackers.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatilePacketHandler;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.reflection.Reflector;
import io.lumine.mythic.core.volatilecode.v1_21_R4.packets.VolatileChannelHandler;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import java.util.Map;
import java.util.UUID;

import net.minecraft.network.NetworkManager;
import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.level.PlayerChunkMap;
import net.minecraft.server.level.WorldServer;
import net.minecraft.server.network.PlayerConnection;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_21_R4.CraftServer;
import org.bukkit.craftbukkit.v1_21_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class VolatilePacketHandlerImpl implements VolatilePacketHandler {

    /**
     * Reads field e of a ServerCommonPacketListenerImpl. Both callers cast the result to
     * NetworkManager, so that field must hold the connection object.
     */
    private Reflector<ServerCommonPacketListenerImpl> refConnection = new Reflector<>(ServerCommonPacketListenerImpl.class, "e");

    /**
     * A concurrent map lets enablePlayerActionEvent iterate while joins and quits add or remove
     * entries, without a ConcurrentModificationException.
     */
    private final Map<UUID, ChannelPipeline> pipelines = Maps.newConcurrentMap();
    /**
     * Nothing resets this flag. injectPlayer reads it, so handlers created after
     * enablePlayerActionEvent start with the event already on.
     */
    private boolean doPlayerActionEvent;

    public VolatilePacketHandlerImpl(VolatileCodeHandler handler) {
        final CraftServer craftServer = (CraftServer) Bukkit.getServer();

        Events.subscribe(PlayerJoinEvent.class).handler(e -> injectPlayer(e.getPlayer()));
        Events.subscribe(PlayerQuitEvent.class).handler(e -> ejectPlayer(e.getPlayer()));
    }

    @Override
    public void injectPlayer(Player player) {
        // Get player
        EntityPlayer ply = ((CraftPlayer)player).getHandle();

        // Create handler and listen for packets
        VolatileChannelHandler cdh = new VolatileChannelHandler(this, player);
        if (this.doPlayerActionEvent) {
            cdh.enablePlayerActionEvent();
        }

        PlayerConnection listener = ply.f;
        NetworkManager connection = (NetworkManager) this.refConnection.get(listener, "e");
        ChannelPipeline pipeline = connection.n.pipeline();
        this.pipelines.put(player.getUniqueId(), pipeline);

        // Inserts the handler just ahead of the first NetworkManager entry, so by Netty ordering
        // it sees inbound packets first. The break stops after one insert, because a second
        // handler under the same name would throw. If no entry matches, nothing is inserted, but
        // the pipeline is still recorded.
        for (String name : pipeline.toMap().keySet()) {
            if (pipeline.get(name) instanceof NetworkManager) {
                pipeline.addBefore(name, "mythic_packet_handler", cdh);
                break;
            }
        }
    }

    @Override
    public void ejectPlayer(Player player) {
        // The map entry goes first, so enablePlayerActionEvent no longer reaches this player. The
        // handler removal is queued on the channel's event loop, so the pipeline is changed from
        // the channel's own thread.
        this.pipelines.remove(player.getUniqueId());
        PlayerConnection listener = ((CraftPlayer)player).getHandle().f;
        NetworkManager connection = (NetworkManager) this.refConnection.get(listener, "e");
        Channel channel = connection.n;
        channel.eventLoop().submit(() -> {
            channel.pipeline().remove("mythic_packet_handler");
            return null;
        });
    }

    @Override
    public void enablePlayerActionEvent() {
        this.doPlayerActionEvent = true;
        // The flag covers players injected later; this loop covers pipelines already stored. Each
        // stored pipeline must hold a VolatileChannelHandler under mythic_packet_handler.
        this.pipelines.values().forEach(pipeline -> {
            ((VolatileChannelHandler)pipeline.get("mythic_packet_handler")).enablePlayerActionEvent();
        });
    }

    /**
     * Sends each packet in argument order to one online player at a time through the connection's
     * b method. An empty packet array sends nothing.
     */
    public void broadcast(Packet<?>... packets) {
        for (final Player player : Bukkit.getOnlinePlayers()) {
            final PlayerConnection connection = ((CraftPlayer)player).getHandle().f;
            for (final Packet<?> packet : packets) {
                connection.b((Packet<?>)packet);
            }
        }
    }

    public void broadcast(final Player player, final Packet<?>... packets) {
        final PlayerConnection connection = ((CraftPlayer)player).getHandle().f;
        for (final Packet<?> packet : packets) {
            connection.b((Packet<?>)packet);
        }
    }

    /**
     * Finds the wearer's tracker by entity id in the chunk map. If there is no tracker, it falls
     * back to every player in the wearer's world. It differs from broadcastAround only in calling
     * b instead of a on the tracker.
     */
    public void broadcastAroundAndSelf(final Player wearer, final Packet<?>... packets) {
        final WorldServer level = ((CraftWorld)wearer.getWorld()).getHandle();
        final PlayerChunkMap.EntityTracker trackedEntity = (PlayerChunkMap.EntityTracker)level.m().a.L.get(wearer.getEntityId());
        if (trackedEntity == null) {
            this.broadcast(wearer.getWorld(), packets);
            return;
        }
        for (final Packet<?> packet : packets) {
            trackedEntity.b(packet);
        }
    }

    public void broadcastAround(final Player wearer, final Packet<?>... packets) {
        final WorldServer level = ((CraftWorld)wearer.getWorld()).getHandle();
        final PlayerChunkMap.EntityTracker trackedEntity = (PlayerChunkMap.EntityTracker)level.m().a.L.get(wearer.getEntityId());
        if (trackedEntity == null) {
            this.broadcast(wearer.getWorld(), packets);
            return;
        }
        for (final Packet<?> packet : packets) {
            trackedEntity.a(packet);
        }
    }

    /**
     * Fallback for both tracker-based methods. Only players currently in that world receive the
     * packets.
     */
    public void broadcast(final World world, final Packet<?>... packets) {
        for (final Player player : world.getPlayers()) {
            final PlayerConnection connection = ((CraftPlayer)player).getHandle().f;
            for (final Packet<?> packet : packets) {
                connection.b((Packet<?>)packet);
            }
        }
    }

    /**
     * Each call wraps a new unpooled heap buffer, which grows as bytes are written.
     */
    public static PacketDataSerializer createByteBuf() {
        return new PacketDataSerializer(Unpooled.buffer());
    }
}
