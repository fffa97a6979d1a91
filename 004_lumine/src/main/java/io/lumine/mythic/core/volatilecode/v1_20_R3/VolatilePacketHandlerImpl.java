/*
 * Injects a per-player Netty handler into each player's connection pipeline on join and removes it
 * on quit. A UUID-to-pipeline map lets a later enablePlayerActionEvent call reach every handler
 * already installed, while the doPlayerActionEvent flag covers handlers created afterwards. The
 * remaining methods pass packets to all online players, one player, a world's players, or a
 * player's entity tracker. Static helpers wrap a fresh unpooled buffer for packet data.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatilePacketHandler;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.reflection.Reflector;
import io.lumine.mythic.core.volatilecode.v1_20_R3.packets.VolatileChannelHandler;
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
import org.bukkit.craftbukkit.v1_20_R3.CraftServer;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class VolatilePacketHandlerImpl implements VolatilePacketHandler {

	// Field "c" of the listener holds the player's network connection
	private Reflector<ServerCommonPacketListenerImpl> refConnection = new Reflector<>(ServerCommonPacketListenerImpl.class, "c");
	/**
	 * Concurrent map, so enablePlayerActionEvent can iterate it while join and quit handlers add
	 * and remove entries, without a ConcurrentModificationException.
	 */
	private final Map<UUID, ChannelPipeline> pipelines = Maps.newConcurrentMap();
	/**
	 * Nothing here sets it back to false, so once enabled, every player injected later gets the
	 * event turned on at construction.
	 */
	private boolean doPlayerActionEvent;

	public VolatilePacketHandlerImpl(VolatileCodeHandler handler) {
		CraftServer craftServer = (CraftServer) Bukkit.getServer();
		// Only players who join after construction are injected; players already online are not
		// handled here.
		Events.subscribe(PlayerJoinEvent.class)
				.handler(e -> this.injectPlayer(e.getPlayer()));
		Events.subscribe(PlayerQuitEvent.class)
				.handler(e -> this.ejectPlayer(e.getPlayer()));
	}

	@Override
	public void injectPlayer(Player player) {
		EntityPlayer ply = ((CraftPlayer) player).getHandle();
		// A new handler is built for each join, so each pipeline holds its own instance tied to
		// that player.
		VolatileChannelHandler cdh = new VolatileChannelHandler(this, player);
		if (doPlayerActionEvent)
			cdh.enablePlayerActionEvent();

		PlayerConnection listener = ply.c;
		NetworkManager connection = (NetworkManager) ((Reflector) this.refConnection).get(listener, "c");
		ChannelPipeline pipeline = connection.n.pipeline();
		this.pipelines.put(player.getUniqueId(), pipeline);

		// Insert our handler just before the server's own connection handler
		for(String name : pipeline.toMap().keySet()) {
			if ((Object) pipeline.get(name) instanceof NetworkManager) {
				pipeline.addBefore(name, "mythic_packet_handler", cdh);
				break;
			}
		}
	}

	@Override
	public void ejectPlayer(Player player) {
		PlayerConnection listener = ((CraftPlayer) player).getHandle().c;
		NetworkManager connection = (NetworkManager) ((Reflector) this.refConnection).get(listener, "c");
		Channel channel = connection.n;
		// Removal runs on the channel's own event loop, not the caller's thread; the future isn't
		// awaited, so the map entry below is removed before the handler may be gone.
		channel.eventLoop().submit(() -> {
			channel.pipeline().remove("mythic_packet_handler");
			return null;
		});

		this.pipelines.remove(player.getUniqueId());
	}

	@Override
	public void enablePlayerActionEvent() {
		this.doPlayerActionEvent = true;
		// Each stored pipeline is looked up by the fixed handler name and cast back to
		// VolatileChannelHandler to switch the event on.
		this.pipelines.values().forEach(pipeline -> ((VolatileChannelHandler) pipeline.get("mythic_packet_handler")).enablePlayerActionEvent());
	}

	public void broadcast(Packet<?>... packets) {
		for(Player player : Bukkit.getOnlinePlayers()) {
			PlayerConnection connection = ((CraftPlayer) player).getHandle().c;
			for(Packet<?> packet : packets)
				connection.b(packet);
		}
	}

	public void broadcast(Player player, Packet<?>... packets) {
		PlayerConnection connection = ((CraftPlayer) player).getHandle().c;
		for(Packet<?> packet : packets)
			connection.b(packet);
	}

	public void broadcastAroundAndSelf(Player wearer, Packet<?>... packets) {
		WorldServer level = ((CraftWorld) wearer.getWorld()).getHandle();
		// The tracker is found by the wearer's entity id; when there is no entry, every player in
		// the wearer's world gets the packets instead.
		PlayerChunkMap.EntityTracker trackedEntity = (PlayerChunkMap.EntityTracker) level.l().a.K.get(wearer.getEntityId());
		if (trackedEntity == null) {
			broadcast(wearer.getWorld(), packets);
			return;
		}
		for(Packet<?> packet : packets)
			trackedEntity.b(packet);
	}

	/**
	 * Same lookup and world fallback as broadcastAroundAndSelf; the only difference is that the
	 * tracker's a method is called instead of b.
	 */
	public void broadcastAround(Player wearer, Packet<?>... packets) {
		WorldServer level = ((CraftWorld) wearer.getWorld()).getHandle();
		PlayerChunkMap.EntityTracker trackedEntity = (PlayerChunkMap.EntityTracker) level.l().a.K.get(wearer.getEntityId());
		if (trackedEntity == null) {
			broadcast(wearer.getWorld(), packets);
			return;
		}
		for(Packet<?> packet : packets)
			trackedEntity.a(packet);
	}

	public void broadcast(World world, Packet<?>... packets) {
		for(Player player : world.getPlayers()) {
			PlayerConnection connection = ((CraftPlayer) player).getHandle().c;
			for(Packet<?> packet : packets)
				connection.b(packet);
		}
	}

	public static PacketDataSerializer createByteBuf() {
		// Unpooled.buffer gives a heap buffer that grows as data is written, so no size has to be
		// known in advance.
		return new PacketDataSerializer(Unpooled.buffer());
	}

	public static PacketDataSerializer readData(Packet<?> packet) {
		// A new buffer is made on each call, and packet.a is given it before it is returned.
		PacketDataSerializer buf = VolatilePacketHandlerImpl.createByteBuf();
		packet.a(buf);
		return buf;
	}
}
