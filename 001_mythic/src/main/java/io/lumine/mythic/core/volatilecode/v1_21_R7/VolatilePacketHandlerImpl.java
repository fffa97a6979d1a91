/*
 * Adds a per-player Netty handler to each player's connection pipeline when they join and removes
 * it when they quit. It also sends packets that spawn, move and remove a client-side camera entity
 * for one viewer. The pipelines map holds every injected pipeline, so enablePlayerActionEvent can
 * switch on already-injected handlers. The doPlayerActionEvent flag makes handlers created later
 * start enabled. Broadcast helpers write raw packets to all online players, to one player, or to
 * the players of one world.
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
import org.bukkit.craftbukkit.v1_21_R7.CraftServer;
import org.bukkit.craftbukkit.v1_21_R7.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R7.entity.CraftPlayer;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class VolatilePacketHandlerImpl implements VolatilePacketHandler {

    /**
     * Reads the listener's field "e", which injectPlayer and ejectPlayer cast to NetworkManager to
     * reach its Netty channel.
     */
    private Reflector<ServerCommonPacketListenerImpl> refConnection = new Reflector<>(ServerCommonPacketListenerImpl.class, "e");
    /**
     * Keyed by player UUID: injectPlayer adds an entry and ejectPlayer removes it, so
     * enablePlayerActionEvent only reaches players still connected; injecting the same player
     * again replaces the entry.
     */
    private final Map<UUID, ChannelPipeline> pipelines = Maps.newConcurrentMap();
    /**
     * Once set it is never cleared here, so every handler built by injectPlayer afterwards is
     * enabled too.
     */
    private boolean doPlayerActionEvent;

    /**
     * Only players who join after construction are injected by these subscriptions; players
     * already online are not touched here.
     */
    public VolatilePacketHandlerImpl(VolatileCodeHandler handler) {
        CraftServer craftServer = (CraftServer) Bukkit.getServer();
        Events.subscribe(PlayerJoinEvent.class)
                .handler(
                        event -> injectPlayer(event.getPlayer()));
        Events.subscribe(PlayerQuitEvent.class)
                .handler(
                        event -> ejectPlayer(event.getPlayer()));
    }

    @Override
    public void injectPlayer(Player player) {
        EntityPlayer ply = ((CraftPlayer) player).getHandle();
        // The flag is applied before the handler enters the pipeline, so it is active from its
        // first packet.
        VolatileChannelHandler cdh = new VolatileChannelHandler(this, player);
        if (doPlayerActionEvent)
            cdh.enablePlayerActionEvent();

        PlayerConnection listener = ply.g;
        NetworkManager connection = (NetworkManager) refConnection.get(listener, "e");
        ChannelPipeline pipeline = connection.k.pipeline();
        this.pipelines.put(player.getUniqueId(), pipeline);
        // Walks handler names in pipeline order and inserts under the fixed name just before the
        // first handler that is the NetworkManager itself; Netty rejects a duplicate name, so this
        // must run only once per connection.
        for (String name : pipeline.toMap().keySet()) {
            if (pipeline.get(name) instanceof NetworkManager) {
                pipeline.addBefore(name, "mythic_packet_handler", cdh);
                break;
            }
        }
    }

    @Override
    public void ejectPlayer(Player player) {
        // Dropping the map entry first keeps enablePlayerActionEvent away from a pipeline that is
        // being torn down.
        this.pipelines.remove(player.getUniqueId());
        PlayerConnection listener = ((CraftPlayer) player).getHandle().g;
        NetworkManager connection = (NetworkManager) refConnection.get(listener, "e");
        final Channel channel = connection.k;
        // Removal is queued on the channel's own event loop, so it runs on the thread doing that
        // channel's I/O rather than racing it from the caller's thread.
        channel.eventLoop().submit(() -> {
            channel.pipeline().remove("mythic_packet_handler");
            return null;
        });
    }

    @Override
    public void setPlayerPositionSilent(Player viewer, double x, double y, double z) {
        // Any failure is swallowed, so the caller gets no signal if this did nothing.
        try {
            EntityPlayer sp = ((CraftPlayer) viewer).getHandle();
            sp.a_(x, y, z);
            sp.g.m();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns -1 if the entity could not be created or any step throws; otherwise it returns the
     * aA() value that also tagged the spawn and metadata packets, which callers pass back to
     * moveFakeCamera and removeFakeCamera.
     */
    @Override
    public int spawnFakeCamera(Player viewer, double x, double y, double z, float yaw, float pitch, int teleportDuration) {
        try {
            EntityPlayer sp = ((CraftPlayer) viewer).getHandle();
            final WorldServer level = sp.A();
            Entity nmsEntity = EntityTypes.bD.a(level, EntitySpawnReason.n);
            if (nmsEntity == null)
                return -1;

            nmsEntity.a_(x, y, z);
            nmsEntity.v(yaw);
            nmsEntity.w(pitch);

            // The cast requires the created entity to be a text display. Teleport and
            // interpolation durations share one tick value with zero delay, e.g. 5 gives a 5-tick
            // glide per move. Empty text and an alpha-0 background leave nothing visible.
            TextDisplay bukkit = (TextDisplay) nmsEntity.getBukkitEntity();
            bukkit.setTeleportDuration(teleportDuration);
            bukkit.setInterpolationDelay(0);
            bukkit.setInterpolationDuration(teleportDuration);
            bukkit.setBillboard(Display.Billboard.FIXED);
            bukkit.text(Component.empty());
            bukkit.setViewRange(1024);
            bukkit.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));

            // The spawn packet uses the same coordinates and angles given to the entity; note the
            // constructor takes pitch before yaw.
            sp.g.b(
                    new PacketPlayOutSpawnEntity(nmsEntity.aA(),
                            nmsEntity.cY(),
                            x,
                            y,
                            z,
                            pitch,
                            yaw,
                            EntityTypes.bD,
                            0,
                            Vec3D.c_2,
                            0.0D));

            // Metadata is sent only when packAll yields values, and only after the spawn packet,
            // so the client already knows the entity it describes.
            List<DataWatcher.c<?>> dataValues = nmsEntity.aD().packAll();
            if (dataValues != null && !dataValues.isEmpty())
                sp.g.b(
                        new PacketPlayOutEntityMetadata(nmsEntity.aA(),
                                dataValues));
            // Paired with the d(null) call in removeFakeCamera.
            sp.d(nmsEntity);
            return nmsEntity.aA();
        } catch (Throwable t) {
            t.printStackTrace();
            return -1;
        }
    }

    @Override
    public void moveFakeCamera(Player viewer, int entityId, double x, double y, double z, float yaw, float pitch) {
        try {
            EntityPlayer sp = ((CraftPlayer) viewer).getHandle();
            Entity cam = sp.N();
            // The server-side entity is updated only when N() returns something other than the
            // viewer with the matching id; the teleport packet below is sent either way.
            if (cam != sp && cam.aA() == entityId) {
                cam.a_(x, y, z);
                cam.v(yaw);
                cam.w(pitch);
            }

            PositionMoveRotation pmr = new PositionMoveRotation(new Vec3D(x, y, z), Vec3D.c_2, yaw, pitch);
            // No coordinate is marked relative, so position and rotation travel as absolute
            // values.
            Set<Relative> empty = new HashSet<>();
            sp.g.b(
                    new PacketPlayOutEntityTeleport(entityId,
                            pmr,
                            empty,
                            false));
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void removeFakeCamera(Player viewer, int entityId) {
        try {
            EntityPlayer sp = ((CraftPlayer) viewer).getHandle();
            // This runs before the destroy packet is sent.
            sp.d(null);

            sp.g.b(
                    new PacketPlayOutEntityDestroy(new int[]{entityId}));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Covers both existing handlers through the map and future ones through the flag.
     */
    @Override
    public void enablePlayerActionEvent() {
        doPlayerActionEvent = true;
        this.pipelines.values()
                .forEach(pipeline -> ((VolatileChannelHandler) pipeline.get("mythic_packet_handler")).enablePlayerActionEvent());
    }

    /**
     * Sends every packet, in the order given, to every online player; no packets means nothing is
     * sent.
     */
    public void broadcast(Packet<?>... packets) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            PlayerConnection connection = ((CraftPlayer) player).getHandle().g;
            for (Packet<?> packet : packets) {
                connection.b(packet);
            }
        }
    }

    public void broadcast(Player player, Packet<?>... packets) {
        PlayerConnection connection = ((CraftPlayer) player).getHandle().g;
        for (Packet<?> packet : packets) {
            connection.b(packet);
        }
    }

    public void broadcastAroundAndSelf(Player wearer, Packet<?>... packets) {
        WorldServer level = ((CraftWorld) wearer.getWorld()).getHandle();

        // The tracker is looked up by the wearer's entity id in the map reached through
        // level.p().a.G.
        PlayerChunkMap.EntityTracker trackedEntity = (PlayerChunkMap.EntityTracker) level.p().a.G.get(wearer.getEntityId());
        // With no tracker entry the packets go to every player in the wearer's world instead.
        if (trackedEntity == null) {
            this.broadcast(wearer.getWorld(), packets);
            return;
        }
    }

    public void broadcastAround(Player wearer, Packet<?>... packets) {
        WorldServer level = ((CraftWorld) wearer.getWorld()).getHandle();

        PlayerChunkMap.EntityTracker trackedEntity = (PlayerChunkMap.EntityTracker) level.p().a.G.get(wearer.getEntityId());
        // Same fallback as broadcastAroundAndSelf: with no tracker entry for the wearer, the whole
        // world receives the packets.
        if (trackedEntity == null) {
            this.broadcast(wearer.getWorld(), packets);
            return;
        }
    }

    /**
     * Only players currently in this world receive the packets, each in the order given.
     */
    public void broadcast(World world, Packet<?>... packets) {
        for (Player player : world.getPlayers()) {
            PlayerConnection connection = ((CraftPlayer) player).getHandle().g;
            for (Packet<?> packet : packets) {
                connection.b(packet);
            }
        }
    }

    /**
     * Wraps a new unpooled heap buffer that grows on demand and is tied to no channel, so the
     * caller owns it.
     */
    public static PacketDataSerializer createByteBuf() {
        return new PacketDataSerializer(Unpooled.buffer());
    }

}
