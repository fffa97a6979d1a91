/*
 * Inserts a Netty handler into each player's connection pipeline on join and removes it on quit.
 * It keeps those pipelines by player UUID so enablePlayerActionEvent can reach handlers that are
 * already installed. It also sends raw server packets for a viewer-only fake camera and for
 * broadcasts. spawnFakeCamera returns the entity id that moveFakeCamera and removeFakeCamera
 * expect, or -1 on failure.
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

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.level.PlayerChunkMap;
import net.minecraft.server.level.WorldServer;
import net.minecraft.server.network.PlayerConnection;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_21_R4.CraftServer;
import org.bukkit.craftbukkit.v1_21_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftPlayer;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class VolatilePacketHandlerImpl implements VolatilePacketHandler {
	/**
	 * Reads field "e" of the listener to reach its NetworkManager; both injectPlayer and
	 * ejectPlayer depend on it.
	 */
	private Reflector<ServerCommonPacketListenerImpl> refConnection = new Reflector<>(ServerCommonPacketListenerImpl.class, "e");
	/**
	 * Entries are added in injectPlayer, removed in ejectPlayer, and iterated by
	 * enablePlayerActionEvent.
	 */
	private final Map<UUID, ChannelPipeline> pipelines = Maps.newConcurrentMap();
	/**
	 * Set only by enablePlayerActionEvent and never cleared here; injectPlayer reads it so players
	 * who join later also get the event enabled.
	 */
	private boolean doPlayerActionEvent;

	public VolatilePacketHandlerImpl(VolatileCodeHandler handler) {
		CraftServer craftServer = (CraftServer) Bukkit.getServer();
		Events.subscribe(PlayerJoinEvent.class).handler(event -> injectPlayer(event.getPlayer()));
		Events.subscribe(PlayerQuitEvent.class).handler(event -> ejectPlayer(event.getPlayer()));
	}

	@Override
	public void injectPlayer(Player player) {
		EntityPlayer ply = ((CraftPlayer) player).getHandle();
		VolatileChannelHandler channelHandler = new VolatileChannelHandler(this, player);
		// The handler is configured before insertion, so it has the setting from the first packet
		// it sees.
		if (doPlayerActionEvent) channelHandler.enablePlayerActionEvent();

		PlayerConnection listener = ply.f;
		NetworkManager connection = (NetworkManager) refConnection.get(listener, "e");

		ChannelPipeline pipeline = connection.n.pipeline();
		// The pipeline is recorded before the search below, whether or not a NetworkManager
		// handler is found.
		pipelines.put(player.getUniqueId(), pipeline);

		// Insert our handler in front of the connection's own handler
		for (String name : pipeline.toMap().keySet()) {
			if (pipeline.get(name) instanceof NetworkManager) {
				// The loop stops after the first match, so only one handler is added under the
				// fixed name.
				pipeline.addBefore(name, "mythic_packet_handler", channelHandler);
				break;
			}
		}
	}

	@Override
	public void ejectPlayer(Player player) {
		// The map entry goes at once, but the handler is removed later on the channel's event
		// loop, in line with that channel's own pipeline work.
		pipelines.remove(player.getUniqueId());

		PlayerConnection listener = ((CraftPlayer) player).getHandle().f;
		NetworkManager connection = (NetworkManager) refConnection.get(listener, "e");

		Channel channel = connection.n;
		// Any exception from the removal stays in the returned future, which is not read.
		channel.eventLoop().submit(() -> {
			channel.pipeline().remove("mythic_packet_handler");
			return null;
		});
	}

	@Override
	public void setPlayerPositionSilent(Player viewer, double x, double y, double z) {
		// Every failure here is swallowed, so the caller cannot tell whether the move happened.
		try {
			EntityPlayer sp = ((CraftPlayer) viewer).getHandle();
			sp.a_(x, y, z);
			sp.f.l();
		} catch (Throwable ignored) {
		}
	}

	@Override
	public int spawnFakeCamera(Player viewer, double x, double y, double z, float yaw, float pitch, int teleportDuration) {
		// The entity is created on the server but announced only to this viewer through spawn and
		// metadata packets. It is a text display with empty text, a transparent background and a
		// fixed billboard. teleportDuration serves as both teleport and interpolation duration,
		// with zero delay.
		try {
			EntityPlayer sp = ((CraftPlayer) viewer).getHandle();
			WorldServer level = (WorldServer) sp.dV();

			Entity nmsEntity = EntityTypes.bw.a(level, EntitySpawnReason.n);
			// Failed creation returns -1, the same value as a thrown error.
			if (nmsEntity == null) return -1;

			nmsEntity.a_(x, y, z);
			nmsEntity.w(yaw);
			nmsEntity.x(pitch);

			TextDisplay bukkit = (TextDisplay) nmsEntity.getBukkitEntity();
			bukkit.setTeleportDuration(teleportDuration);
			bukkit.setInterpolationDelay(0);
			bukkit.setInterpolationDuration(teleportDuration);
			bukkit.setBillboard(Display.Billboard.FIXED);
			bukkit.text(Component.empty());
			bukkit.setViewRange(1024f);
			bukkit.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));

			sp.f.b(new PacketPlayOutSpawnEntity(
					nmsEntity.ao(),
					nmsEntity.cG(),
					x, y, z,
					pitch,
					yaw,
					EntityTypes.bw,
					0, Vec3D.c_2, 0
			));

			// The metadata is sent after the spawn packet so the display settings made above reach
			// the client. It is skipped when nothing is packed.
			List<DataWatcher.c<?>> dataValues = nmsEntity.ar().packAll();
			if (dataValues != null && !dataValues.isEmpty()) {
				sp.f.b(new PacketPlayOutEntityMetadata(nmsEntity.ao(), dataValues));
			}

			// removeFakeCamera undoes this call by passing null to the same method.
			sp.d(nmsEntity);
			return nmsEntity.ao();

		} catch (Throwable t) {
			t.printStackTrace();
			return -1;
		}
	}

	@Override
	public void moveFakeCamera(Player viewer, int entityId, double x, double y, double z, float yaw, float pitch) {
		try {
			EntityPlayer sp = ((CraftPlayer) viewer).getHandle();
			Entity cam = sp.K();
			// The server-side entity is moved only when sp.K() returns something other than the
			// player itself with the matching id. The teleport packet below is sent in every case.
			if (cam != sp && cam.ao() == entityId) {
				cam.a_(x, y, z);
				cam.w(yaw);
				cam.x(pitch);
			}

			PositionMoveRotation pmr = new PositionMoveRotation(new Vec3D(x, y, z), Vec3D.c_2, yaw, pitch);
			Set<Relative> empty = new HashSet<>();
			sp.f.b(new PacketPlayOutEntityTeleport(entityId, pmr, empty, false));
		} catch (Throwable ignored) {
		}
	}

	@Override
	public void removeFakeCamera(Player viewer, int entityId) {
		try {
			EntityPlayer sp = ((CraftPlayer) viewer).getHandle();
			sp.d(null);
			sp.f.b(new PacketPlayOutEntityDestroy(entityId));
		} catch (Throwable ignored) {
		}
	}

	@Override
	public void enablePlayerActionEvent() {
		doPlayerActionEvent = true;
		// Assumes every stored pipeline holds a VolatileChannelHandler under this name; the flag
		// above covers players who join afterwards.
		pipelines.values().forEach(pipeline -> ((VolatileChannelHandler) pipeline.get("mythic_packet_handler")).enablePlayerActionEvent());
	}

	/**
	 * Sends every packet, in array order, to each online player in turn.
	 */
	public void broadcast(Packet<?>... packets) {
		for (Player player : Bukkit.getOnlinePlayers()) {
			PlayerConnection connection = ((CraftPlayer) player).getHandle().f;
			for (Packet<?> packet : packets) {
				connection.b(packet);
			}
		}
	}

	public void broadcast(Player player, Packet<?>... packets) {
		PlayerConnection connection = ((CraftPlayer) player).getHandle().f;
		for (Packet<?> packet : packets) {
			connection.b(packet);
		}
	}

	public void broadcastAroundAndSelf(Player wearer, Packet<?>... packets) {
		WorldServer level = ((CraftWorld) wearer.getWorld()).getHandle();
		// Looks up the world's tracker entry for the player by entity id. Without one, it falls
		// back to all players in that world, the wearer included. broadcastAround differs only in
		// calling a instead of b on the entry.
		PlayerChunkMap.EntityTracker trackedEntity = level.m().a.L.get(wearer.getEntityId());

		if (trackedEntity == null) {
			broadcast(wearer.getWorld(), packets);
		} else {
			for (Packet<?> packet : packets) {
				trackedEntity.b(packet);
			}
		}
	}

	public void broadcastAround(Player wearer, Packet<?>... packets) {
		WorldServer level = ((CraftWorld) wearer.getWorld()).getHandle();
		PlayerChunkMap.EntityTracker trackedEntity = level.m().a.L.get(wearer.getEntityId());

		if (trackedEntity == null) {
			broadcast(wearer.getWorld(), packets);
		} else {
			for (Packet<?> packet : packets) {
				trackedEntity.a(packet);
			}
		}
	}

	public void broadcast(World world, Packet<?>... packets) {
		for (Player player : world.getPlayers()) {
			PlayerConnection connection = ((CraftPlayer) player).getHandle().f;
			for (Packet<?> packet : packets) {
				connection.b(packet);
			}
		}
	}

	/**
	 * Wraps an unpooled Netty heap buffer that grows as data is written.
	 */
	public static PacketDataSerializer createByteBuf() {
		return new PacketDataSerializer(Unpooled.buffer());
	}
}
