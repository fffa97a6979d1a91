/*
 * Hooks a named netty handler into each player's connection pipeline and provides helpers that
 * send packets to chosen sets of players. A join event injects the handler and a quit event
 * removes it, and a concurrent map tracks each injected player's pipeline by UUID. The player
 * action event flag is shared state: once enabled, handlers already in place are switched on
 * through that map, and handlers created later are switched on at injection. The broadcast methods
 * write packets straight to a player's connection, or to the entity tracker entry for a player,
 * falling back to the whole world.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatilePacketHandler;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.reflection.Reflector;
import io.lumine.mythic.core.volatilecode.v1_20_R1.packets.VolatileChannelHandler;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import java.util.Map;
import java.util.UUID;

import net.minecraft.network.NetworkManager;
import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.PlayerChunkMap;
import net.minecraft.server.level.WorldServer;
import net.minecraft.server.network.PlayerConnection;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_20_R1.CraftServer;
import org.bukkit.craftbukkit.v1_20_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class VolatilePacketHandlerImpl implements VolatilePacketHandler {

    /**
     * Reads the network connection field named by VolatileFields.PLAYER_CONNECTION from a player's
     * PlayerConnection; both inject and eject depend on it.
     */
    private Reflector<PlayerConnection> refConnection = new Reflector<>(PlayerConnection.class, VolatileFields.PLAYER_CONNECTION);
    /**
     * Filled on inject and emptied on eject; enablePlayerActionEvent walks its values to reach
     * each live handler by name.
     */
    private final Map<UUID, ChannelPipeline> pipelines = Maps.newConcurrentMap();
    /**
     * Never reset to false in this class, so once set, every later injection also enables the
     * event on its new handler.
     */
    private boolean doPlayerActionEvent;

    public VolatilePacketHandlerImpl(VolatileCodeHandler handler) {
        CraftServer craftServer = (CraftServer) Bukkit.getServer();

        Events.subscribe(PlayerJoinEvent.class)
                .handler(event -> this.injectPlayer(event.getPlayer()));

        Events.subscribe(PlayerQuitEvent.class)
                .handler(event -> this.ejectPlayer(event.getPlayer()));

    }

    @Override
    public void injectPlayer(Player player) {
        ((CraftPlayer) player).getHandle();
        VolatileChannelHandler cdh = new VolatileChannelHandler(this, player);
        // Checked before the handler is added, so a player joining after enablePlayerActionEvent
        // gets the same behaviour as players already online.
        if (this.doPlayerActionEvent) {
            cdh.enablePlayerActionEvent();
        }
        PlayerConnection listener = ((CraftPlayer) player).getHandle().c;
        NetworkManager connection = (NetworkManager) refConnection.get(listener, VolatileFields.PLAYER_CONNECTION);
        ChannelPipeline pipeline = connection.m.pipeline();
        pipelines.put(player.getUniqueId(), pipeline);

        // insert our handler ahead of the vanilla network manager
        for (String name : pipeline.toMap()
                .keySet()) {
            if (pipeline.get(name) instanceof NetworkManager) {
                pipeline.addBefore(name, "mythic_packet_handler", cdh);
                break;
            }
        }
    }

    @Override
    public void ejectPlayer(Player player) {
        PlayerConnection listener = ((CraftPlayer) player).getHandle().c;
        NetworkManager connection = (NetworkManager) refConnection.get(listener, VolatileFields.PLAYER_CONNECTION);
        Channel channel = connection.m;

        // The removal is queued on the channel's own event loop so the pipeline is changed on its
        // netty thread. The lambda returns null to make it a Callable, and the map entry below is
        // removed without waiting for the queued task.
        channel.eventLoop()
                .submit(() -> {
                    channel.pipeline()
                            .remove("mythic_packet_handler");
                    return null;
                });

        pipelines.remove(player.getUniqueId());
    }

    @Override
    public void enablePlayerActionEvent() {
        this.doPlayerActionEvent = true;
        // Switches on the event for handlers that were injected before the flag was set, looking
        // each up by its fixed pipeline name.
        this.pipelines.values()
                .forEach(pipeline -> ((VolatileChannelHandler) pipeline.get("mythic_packet_handler")).enablePlayerActionEvent());
    }

    public void broadcast(Packet<?>... packets) {
        // Sends every packet to every online player, in argument order for each player.
        for (Player player : Bukkit.getOnlinePlayers()) {
            PlayerConnection connection = ((CraftPlayer) player).getHandle().c;
            for (Packet<?> packet : packets) {
                connection.a(packet);
            }
        }
    }

    public void broadcast(Player player, Packet<?>... packets) {
        PlayerConnection connection = ((CraftPlayer) player).getHandle().c;
        for (Packet<?> packet : packets) {
            connection.a(packet);
        }
    }

    public void broadcastAroundAndSelf(Player wearer, Packet<?>... packets) {
        WorldServer level = ((CraftWorld) wearer.getWorld()).getHandle();
        // Looks up the player's entry in the world's entity tracker by its entity id; when there
        // is none, the packets go to every player in the same world instead.
        PlayerChunkMap.EntityTracker trackedEntity = (PlayerChunkMap.EntityTracker) level.k().a.K.get(wearer.getEntityId());
        if (trackedEntity == null) {
            this.broadcast(wearer.getWorld(), packets);
        } else {
            for (Packet<?> packet : packets) {
                trackedEntity.b(packet);
            }
        }
    }

    public void broadcastAround(Player wearer, Packet<?>... packets) {
        WorldServer level = ((CraftWorld) wearer.getWorld()).getHandle();
        // Same lookup and fallback as broadcastAroundAndSelf; the two differ only in which tracker
        // method receives each packet.
        PlayerChunkMap.EntityTracker trackedEntity = (PlayerChunkMap.EntityTracker) level.k().a.K.get(wearer.getEntityId());
        if (trackedEntity == null) {
            this.broadcast(wearer.getWorld(), packets);
        } else {
            for (Packet<?> packet : packets) {
                trackedEntity.a(packet);
            }
        }
    }

    public void broadcast(World world, Packet<?>... packets) {
        for (Player player : world.getPlayers()) {
            PlayerConnection connection = ((CraftPlayer) player).getHandle().c;
            for (Packet<?> packet : packets) {
                connection.a(packet);
            }
        }
    }


    public static PacketDataSerializer createByteBuf() {
        // An unpooled heap buffer that grows as data is written, wrapped in the server's packet
        // serializer.
        return new PacketDataSerializer(Unpooled.buffer());
    }

    public static PacketDataSerializer readData(Packet<?> packet) {
        // Gives a fresh buffer to the packet's a method and returns that same buffer, whose reader
        // index starts at zero.
        PacketDataSerializer buf = createByteBuf();
        packet.a(buf);
        return buf;
    }
}
