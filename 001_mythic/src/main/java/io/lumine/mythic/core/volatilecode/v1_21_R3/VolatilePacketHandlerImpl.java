/*
 * Hooks a per-player Netty handler into each joining player's connection pipeline and removes it
 * on quit, and builds packets by hand to fake a camera entity for one viewer or to fan packets out
 * to many players. The constructor subscribes the join and quit listeners, so players already
 * online when it runs are not injected by it. The pipelines map, keyed by player UUID, is shared
 * by injectPlayer, ejectPlayer and enablePlayerActionEvent. The camera calls are meant to run in
 * order: spawnFakeCamera, then moveFakeCamera with the id it returned, then removeFakeCamera.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatilePacketHandler;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.reflection.Reflector;
import io.lumine.mythic.core.volatilecode.v1_21_R3.packets.VolatileChannelHandler;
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
import org.bukkit.craftbukkit.v1_21_R3.entity.CraftPlayer;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class VolatilePacketHandlerImpl implements VolatilePacketHandler {
    /**
     * Reads a field named "e" from ServerCommonPacketListenerImpl by reflection; injectPlayer and
     * ejectPlayer cast the result to NetworkManager and take its Channel from it.
     */
    private Reflector<ServerCommonPacketListenerImpl> refConnection = new Reflector<>(ServerCommonPacketListenerImpl.class, "e");
    /**
     * Entries are added in injectPlayer and removed in ejectPlayer, and enablePlayerActionEvent
     * walks the values to reach every installed handler.
     */
    private final Map<UUID, ChannelPipeline> pipelines = Maps.newConcurrentMap();
    /**
     * Starts false and is never reset, so once it is enabled, every handler created later by
     * injectPlayer gets the flag as well.
     */
    private boolean doPlayerActionEvent;

    public VolatilePacketHandlerImpl(VolatileCodeHandler handler) {
        var craftServer = (org.bukkit.craftbukkit.v1_21_R3.CraftServer) Bukkit.getServer();
        // Join injects and quit ejects, so the handler's lifetime follows the player's session.
        Events.subscribe(PlayerJoinEvent.class).handler(event -> injectPlayer(event.getPlayer()));
        Events.subscribe(PlayerQuitEvent.class).handler(event -> ejectPlayer(event.getPlayer()));
    }

    @Override
    public void injectPlayer(Player player) {
        EntityPlayer ply = ((CraftPlayer) player).getHandle();
        // A new handler is built for each player and holds both this instance and the player.
        VolatileChannelHandler cdh = new VolatileChannelHandler(this, player);
        if (doPlayerActionEvent) cdh.enablePlayerActionEvent();

        final PlayerConnection listener = ply.f;
        final NetworkManager connection = (NetworkManager) refConnection.get(listener, "e");

        final ChannelPipeline pipeline = connection.n.pipeline();
        // The pipeline is stored before the handler is inserted.
        pipelines.put(player.getUniqueId(), pipeline);

        // Inject before the first handler that is a NetworkManager
        for (final String name : pipeline.toMap().keySet()) {
            // toMap keeps pipeline order, so this finds the NetworkManager nearest the head.
            // Placing the handler before it means, in Netty terms, that inbound packets reach the
            // handler first and outbound writes pass through it afterwards.
            if (pipeline.get(name) instanceof final NetworkManager networkManager) {
                // This name must match the one ejectPlayer removes and enablePlayerActionEvent
                // looks up.
                pipeline.addBefore(name, "mythic_packet_handler", cdh);
                break;
            }
        }
    }

    @Override
    public void ejectPlayer(Player player) {
        final PlayerConnection listener = ((CraftPlayer) player).getHandle().f;
        final NetworkManager connection = (NetworkManager) refConnection.get(listener, "e");
        Channel channel = connection.n;
        // The map entry is dropped at once, while the pipeline removal below is deferred.
        pipelines.remove(player.getUniqueId());

        // Removal is queued on the channel's own event loop rather than run on the calling thread;
        // the Callable returns null only to satisfy submit.
        channel.eventLoop().submit(() -> {
            channel.pipeline().remove("mythic_packet_handler");
            return null;
        });
    }

    @Override
    public void setPlayerPositionSilent(Player viewer, double x, double y, double z) {
        // Any failure is swallowed, so a bad call leaves the viewer unchanged without a trace.
        try {
            EntityPlayer sp = ((CraftPlayer) viewer).getHandle();
            sp.a_(x, y, z); // sets position (NMS)
            sp.f.l();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public int spawnFakeCamera(Player viewer, double x, double y, double z, float yaw, float pitch, int teleportDuration) {
        try {
            EntityPlayer sp = ((CraftPlayer) viewer).getHandle();
            WorldServer level = (WorldServer) sp.dV();
            // The cast at the Setup Data step requires this entity type to produce a TextDisplay.
            Entity nmsEntity = (Entity) EntityTypes.bu.a(level, EntitySpawnReason.n);
            if (nmsEntity == null) return -1;
            nmsEntity.a_(x, y, z);
            nmsEntity.v(yaw);
            nmsEntity.w(pitch);

            // Setup Data
            TextDisplay bukkit = (TextDisplay) nmsEntity.getBukkitEntity();
            // Teleport and interpolation both use teleportDuration, in ticks under the Bukkit
            // Display API, with no delay. For example, 5 smooths each move over 5 ticks.
            bukkit.setTeleportDuration(teleportDuration);
            bukkit.setInterpolationDelay(0);
            bukkit.setInterpolationDuration(teleportDuration);

            bukkit.setBillboard(Display.Billboard.FIXED);
            // Empty text and a fully transparent ARGB(0,0,0,0) background leave the display with
            // nothing visible, and the 1024 view range keeps it from being culled.
            bukkit.text(Component.empty());

            bukkit.setViewRange(1024f);
            bukkit.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));

            // Send Spawn Packet
            sp.f.b(new PacketPlayOutSpawnEntity(
                    nmsEntity.ar(), nmsEntity.cG(),
                    x, y, z,
                    pitch, yaw,
                    EntityTypes.bu,
                    0,
                    Vec3D.c,
                    0
            ));

            // Send Entity Data Packet
            List<DataWatcher.c<?>> dataValues = nmsEntity.au().packAll();
            // packAll may yield null or an empty list; in that case no metadata packet is sent.
            if (dataValues != null && !dataValues.isEmpty()) {
                sp.f.b(new PacketPlayOutEntityMetadata(nmsEntity.ar(), dataValues));
            }

            // Finally set the camera entity
            sp.d(nmsEntity);

            // Return entity id
            return nmsEntity.ar();
        } catch (Throwable t) {
            // Unlike the other camera methods, failures here are printed before -1 is returned.
            t.printStackTrace();
            return -1;
        }
    }

    @Override
    public void moveFakeCamera(Player viewer, int entityId, double x, double y, double z, float yaw, float pitch) {
        try {
            EntityPlayer sp = ((CraftPlayer) viewer).getHandle();
            Entity cam = sp.L();
            // The server-side entity is only updated when the entity from L() is not the viewer
            // itself and its id matches entityId. The teleport packet below is sent either way.
            if (cam != sp && cam.ar() == entityId) {
                cam.a_(x, y, z);
                cam.v(yaw);
                cam.w(pitch);
            }

            PositionMoveRotation pmr = new PositionMoveRotation(new Vec3D(x, y, z), Vec3D.c, yaw, pitch);
            // An empty Relative set makes every coordinate and angle absolute.
            Set<Relative> empty = new HashSet<>(); // no relatives -> treat values as absolute
            sp.f.b(new PacketPlayOutEntityTeleport(entityId, pmr, empty, false));
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void removeFakeCamera(Player viewer, int entityId) {
        try {
            EntityPlayer sp = ((CraftPlayer) viewer).getHandle();
            // Passes null to the same d call that spawnFakeCamera uses to set the camera, then
            // sends a destroy packet for entityId to this viewer only.
            sp.d(null);
            sp.f.b(new PacketPlayOutEntityDestroy(new int[]{entityId}));
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void enablePlayerActionEvent() {
        doPlayerActionEvent = true;
        // The flag above covers future injections, and this loop covers handlers that are already
        // installed.
        pipelines.values().forEach(pipeline -> {
            VolatileChannelHandler channelRef = (VolatileChannelHandler) pipeline.get("mythic_packet_handler");
            channelRef.enablePlayerActionEvent();
        });
    }

    public void broadcast(Packet<?>... packets) {
        // Every packet is handed to every online player's connection, in argument order.
        for (Player player : Bukkit.getOnlinePlayers()) {
            final PlayerConnection connection = ((CraftPlayer) player).getHandle().f;
            for (Packet<?> packet : packets)
                connection.b(packet);
        }
    }

    public void broadcast(Player player, Packet<?>... packets) {
        final PlayerConnection connection = ((CraftPlayer) player).getHandle().f;
        for (Packet<?> packet : packets)
            connection.b(packet);
    }

    public void broadcastAroundAndSelf(Player wearer, Packet<?>... packets) {
        final net.minecraft.server.level.WorldServer level = ((org.bukkit.craftbukkit.v1_21_R3.CraftWorld) wearer.getWorld()).getHandle();
        // Looks up the wearer's tracker entry by entity id in the level's tracked-entity map. If
        // there is no entry, the packets go to every player in the wearer's world instead.
        final PlayerChunkMap.EntityTracker trackedEntity = level.m().a.K.get(wearer.getEntityId());
        if (trackedEntity == null) {
            broadcast(wearer.getWorld(), packets);
            return;
        }
        // This method and broadcastAround are identical except for the tracker call: this one uses
        // b and broadcastAround uses a.
        for (Packet<?> packet : packets)
            trackedEntity.b(packet);
    }

    public void broadcastAround(Player wearer, Packet<?>... packets) {
        final net.minecraft.server.level.WorldServer level = ((org.bukkit.craftbukkit.v1_21_R3.CraftWorld) wearer.getWorld()).getHandle();
        final PlayerChunkMap.EntityTracker trackedEntity = level.m().a.K.get(wearer.getEntityId());
        if (trackedEntity == null) {
            broadcast(wearer.getWorld(), packets);
            return;
        }
        for (Packet<?> packet : packets)
            trackedEntity.a(packet);
    }

    public void broadcast(World world, Packet<?>... packets) {
        // Only players in the given world receive the packets.
        for (Player player : world.getPlayers()) {
            final PlayerConnection connection = ((CraftPlayer) player).getHandle().f;
            for (Packet<?> packet : packets)
                connection.b(packet);
        }
    }

    public static PacketDataSerializer createByteBuf() {
        // Each call wraps a fresh unpooled heap buffer, so nothing is shared between callers.
        return new PacketDataSerializer(Unpooled.buffer());
    }
}
