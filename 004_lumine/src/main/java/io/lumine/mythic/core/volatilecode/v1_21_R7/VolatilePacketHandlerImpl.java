/*
 * Adds a per-player Netty handler to each player's connection pipeline, and provides helpers that
 * send server packets to players. Join and quit events drive injectPlayer and ejectPlayer. These
 * keep the UUID-to-pipeline map in step, and enablePlayerActionEvent uses that map to turn on
 * player action events in every injected handler.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatilePacketHandler;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.reflection.Reflector;
import io.lumine.mythic.core.volatilecode.v1_21_R7.packets.VolatileChannelHandler;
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
import org.bukkit.craftbukkit.v1_21_R7.CraftServer;
import org.bukkit.craftbukkit.v1_21_R7.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R7.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class VolatilePacketHandlerImpl implements VolatilePacketHandler {

    /**
     * Reads the field named by PLAYER_CONNECTION from a player's PlayerConnection and returns its
     * NetworkManager.
     */
    private Reflector<ServerCommonPacketListenerImpl> refConnection = new Reflector<>(ServerCommonPacketListenerImpl.class, VolatileFields.PLAYER_CONNECTION);

    /**
     * Filled on join and emptied on quit, so enablePlayerActionEvent reaches only the players who
     * are currently injected.
     */
    private final Map<UUID, ChannelPipeline> pipelines = Maps.newConcurrentMap();
    /**
     * Once set, it stays true, and every handler injected afterwards is enabled before it is added
     * to the pipeline.
     */
    private boolean doPlayerActionEvent;

    /**
     * Subscribing here means each player who joins after construction is injected, and each player
     * who quits is ejected.
     */
    public VolatilePacketHandlerImpl(VolatileCodeHandler handler) {
        CraftServer craftServer = (CraftServer) Bukkit.getServer();

        Events.subscribe(PlayerJoinEvent.class).handler(event -> injectPlayer(event.getPlayer()));
        Events.subscribe(PlayerQuitEvent.class).handler(event -> ejectPlayer(event.getPlayer()));
    }

    @Override
    public void injectPlayer(Player player) {
        EntityPlayer ply = ((CraftPlayer) player).getHandle();
        // Each player gets a new handler, and it is enabled before insertion so that it is active
        // for the first packet it sees.
        VolatileChannelHandler cdh = new VolatileChannelHandler(this, player);
        if(doPlayerActionEvent)
            cdh.enablePlayerActionEvent();

        PlayerConnection listener = ply.g;
        NetworkManager connection = (NetworkManager) ((Reflector) refConnection).get(listener, VolatileFields.PLAYER_CONNECTION);

        // The pipeline is stored before the handler is inserted, so the map entry exists even if
        // no insertion point is found.
        ChannelPipeline pipeline = connection.k.pipeline();
        pipelines.put(player.getUniqueId(), pipeline);

        // The handler names are scanned in pipeline order, and the handler goes in just before the
        // first one that is the NetworkManager; the break keeps it to one insertion.
        for (String name : pipeline.toMap().keySet()){
            if (pipeline.get(name) instanceof NetworkManager) {
                pipeline.addBefore(name, "mythic_packet_handler", cdh);
                break;
            }
        }
    }

    @Override
    public void ejectPlayer(Player player) {
        // The map entry is removed first, so a later enablePlayerActionEvent call no longer
        // touches this pipeline.
        pipelines.remove(player.getUniqueId());
        PlayerConnection listener = ((CraftPlayer) player).getHandle().g;
        NetworkManager connection = (NetworkManager) ((Reflector) refConnection).get(listener, VolatileFields.PLAYER_CONNECTION);

        Channel channel = connection.k;
        // The removal runs later on the channel's own event loop rather than on the calling
        // thread, and the lambda returns null so that it is submitted as a Callable.
        channel.eventLoop().submit(() -> {
            channel.pipeline().remove("mythic_packet_handler");
            return null;
        });
    }

    @Override
    public void enablePlayerActionEvent() {
        doPlayerActionEvent = true;
        // Each stored pipeline's handler is looked up by the name used in injectPlayer.
        pipelines.values().forEach(pipeline ->
                ((VolatileChannelHandler) pipeline.get("mythic_packet_handler")).enablePlayerActionEvent());
    }

    /**
     * Every online player receives all the packets, handed to the player's connection in argument
     * order.
     */
    public void broadcast(Packet<?>... packets) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            PlayerConnection connection = ((CraftPlayer) player).getHandle().g;
            for(Packet<?> packet : packets) {
                connection.b(packet);
            }
        }
    }

    public void broadcast(Player player, Packet<?>... packets) {
        PlayerConnection connection = ((CraftPlayer) player).getHandle().g;
        for(Packet<?> packet : packets) {
            connection.b(packet);
        }
    }

    /**
     * When the world's tracker has no entry for this entity id, the method falls back to sending
     * to every player in the wearer's world.
     */
    public void broadcastAroundAndSelf(Player wearer, Packet<?>... packets) {
        WorldServer level = ((CraftWorld) wearer.getWorld()).getHandle();
        PlayerChunkMap.EntityTracker trackedEntity = level.p().a.G.get(wearer.getEntityId());
        if(trackedEntity == null) {
            broadcast(wearer.getWorld(), packets);
            return;
        }
    }

    /**
     * Follows the same tracker lookup as broadcastAroundAndSelf and falls back to a world-wide
     * send when no tracker is found.
     */
    public void broadcastAround(Player wearer, Packet<?>... packets) {
        WorldServer level = ((CraftWorld) wearer.getWorld()).getHandle();
        PlayerChunkMap.EntityTracker trackedEntity = level.p().a.G.get(wearer.getEntityId());
        if(trackedEntity == null) {
            broadcast(wearer.getWorld(), packets);
            return;
        }
    }

    /**
     * Covers only the players in the given world, giving each player every packet in order.
     */
    public void broadcast(World world, Packet<?>... packets) {
        for (Player player : world.getPlayers()) {
            PlayerConnection connection = ((CraftPlayer) player).getHandle().g;
            for(Packet<?> packet : packets) {
                connection.b(packet);
            }
        }
    }

    /**
     * Wraps a fresh unpooled heap buffer that grows as data is written; the caller owns the
     * buffer.
     */
    public static PacketDataSerializer createByteBuf() {
        return new PacketDataSerializer(Unpooled.buffer());
    }
}
