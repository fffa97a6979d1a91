/*
 * Hooks a VolatileChannelHandler into each player's Netty pipeline when they join, and removes it
 * when they quit. Every pipeline is kept in a concurrent map by player UUID, so
 * enablePlayerActionEvent can reach handlers that are already installed as well as ones created
 * later. The class also fakes a camera for one viewer by sending spawn, metadata, teleport and
 * destroy packets for a text display entity only to that viewer's connection. The entity id
 * returned by spawnFakeCamera ties the later move and remove calls together. The broadcast helpers
 * send raw packets to all online players, to one player, to one world, or through an entity
 * tracker.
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

import java.util.List;
import java.util.Map;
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
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_20_R3.CraftServer;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class VolatilePacketHandlerImpl implements VolatilePacketHandler {
	/**
	 * Reads the field named "c" reflectively from the listener; injectPlayer and ejectPlayer both
	 * rely on it yielding the player's NetworkManager, whose channel they work on.
	 */
	private Reflector<ServerCommonPacketListenerImpl> refConnection = new Reflector<>(ServerCommonPacketListenerImpl.class, "c");
	private final Map<UUID, ChannelPipeline> pipelines = Maps.newConcurrentMap();
	/**
	 * Once set to true it is never reset in this class, and each handler built by a later
	 * injectPlayer call is enabled as it is created.
	 */
	private boolean doPlayerActionEvent = false;
	
	public VolatilePacketHandlerImpl(VolatileCodeHandler handler) {
		CraftServer craftServer = (CraftServer) Bukkit.getServer();
		
		// Only players who join after this object is constructed are injected here; the quit
		// subscription undoes it through the shared handler name.
		Events.subscribe(PlayerJoinEvent.class).handler(event -> injectPlayer(event.getPlayer()));
		Events.subscribe(PlayerQuitEvent.class).handler(event -> ejectPlayer(event.getPlayer()));
		
	}

	@Override
	public void injectPlayer(Player player) {
		EntityPlayer ply = ((CraftPlayer) player).getHandle();
		VolatileChannelHandler cdh = new VolatileChannelHandler(this, player);
		if (doPlayerActionEvent) cdh.enablePlayerActionEvent();
		
		PlayerConnection listener = ply.c;
		NetworkManager connection = refConnection.get(listener, "c");
		ChannelPipeline pipeline = connection.n.pipeline();
		pipelines.put(player.getUniqueId(), pipeline);
		// Handlers are scanned in pipeline order, and the new one goes in front of the first
		// NetworkManager found, under the fixed name that ejectPlayer and enablePlayerActionEvent
		// look up; the loop stops at that first match.
		for (String name : pipeline.toMap().keySet()) {
			if (pipeline.get(name) instanceof NetworkManager) {
				pipeline.addBefore(name, "mythic_packet_handler", cdh);
				break;
			}
		}
	}

	@Override
	public void ejectPlayer(Player player) {
		PlayerConnection listener = ((CraftPlayer) player).getHandle().c;
		NetworkManager connection = refConnection.get(listener, "c");
		
		final Channel channel = connection.n;
		// The pipeline change runs as a task on the channel's own event loop, while the map entry
		// below is dropped at once without waiting for that task.
		channel.eventLoop().submit(() -> {
			channel.pipeline().remove("mythic_packet_handler");
			return null;
		});
		pipelines.remove(player.getUniqueId());
		
	}

	@Override
	public void setPlayerPositionSilent(Player viewer, double x, double y, double z) {
		// Any failure is swallowed, so callers get no signal that nothing happened.
		try {
			EntityPlayer sp = ((CraftPlayer) viewer).getHandle();
			sp.a_(x, y, z);
			sp.c.m();
		} catch (Throwable e) {
		}
	}

	@Override
	public int spawnFakeCamera(Player viewer, double x, double y, double z, float yaw, float pitch, int teleportDuration) {
		try {
			EntityPlayer sp = ((CraftPlayer) viewer).getHandle();
			WorldServer level = (WorldServer) sp.dM();
			Entity nmsEntity = EntityTypes.aY.a(level);
			// A null entity from the factory yields -1, the same value returned when any later
			// step throws.
			if (nmsEntity == null) return -1;
			nmsEntity.a_(x, y, z);
			nmsEntity.r(yaw);
			nmsEntity.s(pitch);
			TextDisplay bukkit = (TextDisplay) nmsEntity.getBukkitEntity();
			// Teleport and interpolation durations are equal and the delay is zero, so a later
			// move is smoothed over the same teleportDuration ticks, starting without delay.
			bukkit.setTeleportDuration(teleportDuration);
			bukkit.setInterpolationDelay(0);
			bukkit.setInterpolationDuration(teleportDuration);
			bukkit.setBillboard(Display.Billboard.FIXED);
			// Empty text and a background with alpha 0 leave nothing visible, while the 1024 view
			// range keeps the entity shown at long distances.
			bukkit.text(Component.empty());
			bukkit.setViewRange(1024f);
			bukkit.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
			
			// The spawn packet goes only to this viewer's connection, with zero velocity.
			sp.c.b(new PacketPlayOutSpawnEntity(nmsEntity.aj(), nmsEntity.cw(), x, y, z, pitch, yaw, EntityTypes.aY, 0, Vec3D.b, 0D));
			
			List<DataWatcher.b<?>> dataValues = nmsEntity.an().c();
            // A metadata packet follows only when the entity's list has entries; a null or empty
            // list sends nothing more.
            if (dataValues != null && !dataValues.isEmpty()) {
            	sp.c.b(new PacketPlayOutEntityMetadata(nmsEntity.aj(), dataValues));
            }
            
            sp.c(nmsEntity);

			// This id is the value callers pass back as entityId to moveFakeCamera and
			// removeFakeCamera.
			return nmsEntity.aj();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return -1;
	}

	@Override
	public void moveFakeCamera(Player viewer, int entityId, double x, double y, double z, float yaw, float pitch) {
		try {
			EntityPlayer sp = ((CraftPlayer) viewer).getHandle();
			
			Entity cam = sp.K();
			// The server-side entity is updated only when sp.K() returns an entity other than the
			// player whose id equals entityId; the packet below is sent in every case.
			if (cam != sp) {
				if (cam.aj() == entityId) {
					cam.a_(x, y, z);
					cam.r(yaw);
					cam.s(pitch);
				}
			}
			
			PacketDataSerializer buf = new PacketDataSerializer(Unpooled.buffer());

			buf.c(entityId);
			buf.a(x);
			buf.a(y);
			buf.a(z);
			// Angles are scaled to 256 steps per turn and then cast to a byte: yaw 90 gives 64,
			// and yaw 270 gives 192, which the byte cast stores as -64.
			buf.k((byte) (int) (yaw * 256 / 360));
			buf.k((byte) (int) (pitch * 256 / 360));
			buf.a(false);
			
			sp.c.b(new PacketPlayOutEntityTeleport(buf));
		} catch (Throwable e) { }
	}

	@Override
	public void removeFakeCamera(Player viewer, int entityId) {
		try {
			EntityPlayer sp = ((CraftPlayer) viewer).getHandle();
			// The null is cast to Entity to select that overload of c; the destroy packet then
			// names only this one id.
			sp.c((Entity) null);
			sp.c.b(new PacketPlayOutEntityDestroy(new int[] {entityId}));
		} catch (Throwable e) {
		}
	}

	@Override
	public void enablePlayerActionEvent() {
		doPlayerActionEvent = true;
		// Each stored pipeline's handler is found by its fixed name and cast; the flag set above
		// covers players injected later.
		pipelines.values().forEach(pipeline -> {
			((VolatileChannelHandler) pipeline.get("mythic_packet_handler")).enablePlayerActionEvent();
		});
	}
	
    public void broadcast(Packet<?>... packets) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            PlayerConnection connection = ((CraftPlayer) player).getHandle().c;
            for (Packet<?> packet : packets) {
            	connection.b(packet);
            }
        }
    }
    
    public void broadcast(Player player, Packet<?>... packets) {
        PlayerConnection connection = ((CraftPlayer) player).getHandle().c;
        for (Packet<?> packet : packets) {
        	connection.b(packet);
        }
    }

    public void broadcastAroundAndSelf(Player wearer, Packet<?>... packets) {
        WorldServer level = ((CraftWorld) wearer.getWorld()).getHandle();
        // The tracker is looked up by the wearer's entity id; when none exists, the packets go to
        // every player in the wearer's world, the wearer included.
        PlayerChunkMap.EntityTracker trackedEntity = level.l().a.K.get(wearer.getEntityId());
        if (trackedEntity == null) {
            broadcast(wearer.getWorld(), packets);
            return;
        }
        for (Packet<?> packet : packets) {
            trackedEntity.b(packet);
        }
    }

    public void broadcastAround(Player wearer, Packet<?>... packets) {
        WorldServer level = ((CraftWorld) wearer.getWorld()).getHandle();
        PlayerChunkMap.EntityTracker trackedEntity = level.l().a.K.get(wearer.getEntityId());
        if (trackedEntity == null) {
            broadcast(wearer.getWorld(), packets);
        } else {
            // don't send packet to self
            for (Packet<?> packet : packets) {
                trackedEntity.a(packet);
            }
        }
    }

    public void broadcast(World world, Packet<?>... packets) {
        for (Player player : world.getPlayers()) {
            PlayerConnection connection = ((CraftPlayer) player).getHandle().c;
            for (Packet<?> packet : packets) {
            	connection.b(packet);
            }
        }
    }
    
    
    
    /**
     * Unpooled.buffer() grows as data is written, so no size has to be known in advance.
     */
    public static PacketDataSerializer createByteBuf() {
        return new PacketDataSerializer(Unpooled.buffer());
    }

    public static PacketDataSerializer readData(Packet<?> packet) {
        PacketDataSerializer buf = createByteBuf();
        // The packet writes into the fresh buffer, which is returned with its reader index still
        // at the start.
        packet.a(buf);
        return buf;
    }
}
