/*
 * Adds a Netty handler named mythic_packet_handler to each player's connection pipeline on join
 * and removes it on quit. Each player's pipeline is kept in a concurrent map keyed by UUID. Two
 * feature flags are stored on this object and passed to the handlers: new handlers copy them at
 * injection, and the enable methods switch them on in handlers already installed. The broadcast
 * methods hand packets to the PlayerConnection of the chosen players, and createByteBuf wraps a
 * growable unpooled buffer for building packet data.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatilePacketHandler;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.reflection.Reflector;
import io.lumine.mythic.core.volatilecode.v1_21_R6.packets.VolatileChannelHandler;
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
import org.bukkit.craftbukkit.v1_21_R6.CraftServer;
import org.bukkit.craftbukkit.v1_21_R6.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R6.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class VolatilePacketHandlerImpl implements VolatilePacketHandler {

	private Reflector<ServerCommonPacketListenerImpl> refConnection = new Reflector<>(ServerCommonPacketListenerImpl.class, "e");
    /**
     * Entries are added in injectPlayer and removed in ejectPlayer, and the enable methods walk
     * the values to reach each installed handler; a concurrent map lets join, quit and enable
     * calls touch it without outside locking.
     */
    private final Map<UUID, ChannelPipeline> pipelines = Maps.newConcurrentMap();
    /**
     * Sticky switches: once true they stay true for this object, and every handler made later by
     * injectPlayer starts with the matching event enabled.
     */
    private boolean doPlayerActionEvent;
    private boolean doPacketItemDataEvent;

    public VolatilePacketHandlerImpl(VolatileCodeHandler handler) {
        CraftServer craftServer = (CraftServer) Bukkit.getServer();

        // Each joining player gets a fresh handler; a quitting player loses theirs along with
        // their map entry.
        Events.subscribe(PlayerJoinEvent.class).handler(event -> {
                Player player = event.getPlayer();
                injectPlayer(player);
        });

        Events.subscribe(PlayerQuitEvent.class).handler(event -> ejectPlayer(event.getPlayer()));
    }

    @Override
    public void injectPlayer(Player player) {
        EntityPlayer ply = ((CraftPlayer) player).getHandle();
        VolatileChannelHandler cdh = new VolatileChannelHandler(this, player);
        // Copies flags already turned on, so a player who joins after an enable call gets the same
        // events as players who were online at the time.
        if (doPlayerActionEvent) cdh.enablePlayerActionEvent();
        if (doPacketItemDataEvent) cdh.enablePacketItemDataEvent();
        PlayerConnection listener = ply.g;
        // The NetworkManager is read reflectively from the PlayerConnection through refConnection,
        // not by direct field access.
        NetworkManager connection = (NetworkManager) ((Reflector) refConnection).get(listener, "e");
        ChannelPipeline pipeline = connection.n.pipeline();
        pipelines.put(player.getUniqueId(), pipeline);
        // Scans handler names in pipeline order and inserts before the first handler that is a
        // NetworkManager, so this handler sits just ahead of it; the break limits it to one
        // insertion.
        for (String name : pipeline.toMap().keySet()) {
            if (pipeline.get(name) instanceof NetworkManager) {
                pipeline.addBefore(name, "mythic_packet_handler", cdh);
                break;
            }
        }
    }

    @Override
    public void ejectPlayer(Player player) {
        PlayerConnection listener = ((CraftPlayer) player).getHandle().g;
        NetworkManager connection = (NetworkManager) ((Reflector) refConnection).get(listener, "e");
        Channel channel = connection.n;
        // The map entry goes first, so an enable call arriving during the quit no longer reaches
        // this pipeline.
        pipelines.remove(player.getUniqueId());

        // Removal is queued on the channel's own event loop so it is ordered with the channel's
        // other work; any failure stays inside the returned future, which is not checked.
        channel.eventLoop().submit(() -> {
            channel.pipeline().remove("mythic_packet_handler");
            return null;
        });
    }

    @Override
    public void enablePlayerActionEvent() {
        // The flag is set before the loop, so handlers injected during or after it also pick it
        // up.
        doPlayerActionEvent = true;
        pipelines.values().forEach(pipeline -> {
            ((VolatileChannelHandler) pipeline.get("mythic_packet_handler")).enablePlayerActionEvent();
        });
    }

    @Override
    public void enablePacketItemDataEvent() {
        doPacketItemDataEvent = true;
        pipelines.values().forEach(pipeline -> {
            ((VolatileChannelHandler) pipeline.get("mythic_packet_handler")).enablePacketItemDataEvent();
        });
    }

	/**
	 * Every packet goes to every online player, in argument order for each player.
	 */
	public void broadcast(Packet<?>... packets) {
		for (Player player : Bukkit.getOnlinePlayers()) {
			PlayerConnection c = ((CraftPlayer) player).getHandle().g;
			for (Packet<?> packet : packets) {
				c.b(packet);
			}
		}
	}

	public void broadcast(Player player, Packet<?>... packets) {
		PlayerConnection c = ((CraftPlayer) player).getHandle().g;
		for (Packet<?> packet : packets) {
			c.b(packet);
		}
	}

	public void broadcastAroundAndSelf(Player wearer, Packet<?>... packets) {
		WorldServer level = ((CraftWorld) wearer.getWorld()).getHandle();
		// Looks up the entity tracker for the wearer's entity id; with no tracker entry the
		// packets go instead to every player in the wearer's world.
		PlayerChunkMap.EntityTracker trackedEntity = (PlayerChunkMap.EntityTracker) level.n().a.J.get(wearer.getEntityId());
		if (trackedEntity == null) {
			this.broadcast(wearer.getWorld(), packets);
			return;
		}
	}

	public void broadcastAround(Player wearer, Packet<?>... packets) {
		WorldServer level = ((CraftWorld) wearer.getWorld()).getHandle();
		// Same tracker lookup and world-wide fallback as broadcastAroundAndSelf.
		PlayerChunkMap.EntityTracker trackedEntity = (PlayerChunkMap.EntityTracker) level.n().a.J.get(wearer.getEntityId());
		if (trackedEntity == null) {
			this.broadcast(wearer.getWorld(), packets);
			return;
		}
	}

	public void broadcast(World world, Packet<?>... packets) {
		for (Player player : world.getPlayers()) {
			PlayerConnection c = ((CraftPlayer) player).getHandle().g;
			for (Packet<?> packet : packets) {
				c.b(packet);
			}
		}
	}

	/**
	 * Unpooled.buffer() gives a heap buffer that grows as data is written, so callers need no size
	 * up front.
	 */
	public static PacketDataSerializer createByteBuf() {
		return new PacketDataSerializer(Unpooled.buffer());
	}

}
