/*
 * Hooks a per-player Netty handler into each connection's pipeline and sends hand-built packets to
 * one player, a world or an entity's trackers. Join and quit events drive injectPlayer and
 * ejectPlayer. The pipelines map, keyed by player UUID, lets enablePlayerActionEvent reach
 * handlers already installed, while the doPlayerActionEvent flag covers players injected later.
 * The fake-camera methods run in sequence: spawnFakeCamera builds a display entity that the viewer
 * learns of only through packets and returns its id, which moveFakeCamera and removeFakeCamera
 * then take.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatilePacketHandler;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.reflection.Reflector;
import io.lumine.mythic.core.volatilecode.v1_21_R5.packets.VolatileChannelHandler;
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
import org.bukkit.craftbukkit.v1_21_R5.CraftServer;
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class VolatilePacketHandlerImpl implements VolatilePacketHandler {
    /**
     * Reads the field named "e" from a player's listener; callers cast the result to
     * NetworkManager.
     */
    private Reflector<ServerCommonPacketListenerImpl> refConnection = new Reflector<>(ServerCommonPacketListenerImpl.class, "e");
    /**
     * A concurrent map, because join and quit handlers and enablePlayerActionEvent all touch it;
     * injection adds an entry and ejection drops it.
     */
    private final Map<UUID, ChannelPipeline> pipelines = Maps.newConcurrentMap();
    /**
     * Only ever set to true, by enablePlayerActionEvent; injectPlayer reads it so players who join
     * afterwards get the same behaviour.
     */
    private boolean doPlayerActionEvent;

    public VolatilePacketHandlerImpl(VolatileCodeHandler handler) {
        CraftServer craftServer = (CraftServer) Bukkit.getServer();
        // Each join installs a handler and each quit removes it, tying the handler to the player's
        // session.
        Events.subscribe(PlayerJoinEvent.class).handler(event -> {
            injectPlayer(event.getPlayer());
        });
        Events.subscribe(PlayerQuitEvent.class).handler(event -> {
            ejectPlayer(event.getPlayer());
        });
    }

    @Override
    public void injectPlayer(Player player) {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // A new handler for each injection, given this instance and the player.
        var channelHandler = new VolatileChannelHandler(this, player);
        if (doPlayerActionEvent) {
            channelHandler.enablePlayerActionEvent();
        }

        // Add custom packet handler to player pipeline
        PlayerConnection listener = entityPlayer.g;
        NetworkManager connection = (NetworkManager) refConnection.get(listener, "e");
        ChannelPipeline pipeline = connection.n.pipeline();
        pipelines.put(player.getUniqueId(), pipeline);
        // The keys of toMap follow pipeline order, so the loop finds the first handler that is a
        // NetworkManager and inserts ahead of it; if none matches, nothing is inserted, though the
        // pipeline stays recorded in pipelines.
        for (String name : pipeline.toMap()
                .keySet()) {
            if (pipeline.get(name) instanceof NetworkManager) {
                pipeline.addBefore(name, "mythic_packet_handler", channelHandler);
                break;
            }
        }
    }

    @Override
    public void ejectPlayer(Player player) {
        // Dropped first, so enablePlayerActionEvent stops visiting this pipeline even before the
        // handler itself is gone.
        pipelines.remove(player.getUniqueId());
        PlayerConnection listener = ((CraftPlayer) player).getHandle().g;
        NetworkManager connection = (NetworkManager) refConnection.get(listener, "e");
        Channel channel = connection.n;
        // The removal is submitted to the channel's own event loop, so the pipeline changes on
        // that channel's thread rather than on the thread firing the quit event; the Callable
        // returns null only to satisfy submit.
        channel.eventLoop().submit(() -> {
            channel.pipeline().remove("mythic_packet_handler");
            return null;
        });
    }

    @Override
    public void setPlayerPositionSilent(Player viewer, double x, double y, double z) {
        // Any failure is swallowed without logging, so a failed call leaves the player where they
        // were.
        try {
            EntityPlayer serverPlayer = ((CraftPlayer) viewer).getHandle();
            serverPlayer.a_(x, y, z);
            serverPlayer.g.l();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the new entity's id, or -1 if creation yields null or any step throws, in which case
     * the stack trace is printed.
     */
    @Override
    public int spawnFakeCamera(Player viewer, double x, double y, double z, float yaw, float pitch, int teleportDuration) {
        try {
            EntityPlayer serverPlayer = ((CraftPlayer) viewer).getHandle();
            WorldServer level = serverPlayer.y();

            // Nothing below adds this entity to the level; the viewer learns of it only through
            // the spawn and metadata packets sent to them alone.
            Entity nmsEntity = EntityTypes.bx.a(level, EntitySpawnReason.n);
            if (nmsEntity == null) return -1;
            nmsEntity.a_(x, y, z);
            nmsEntity.v(yaw);
            nmsEntity.w(pitch);

            // The settings make the display show nothing: empty text, and Color.fromARGB(0, 0, 0,
            // 0) is a background with alpha 0.
            TextDisplay textDisplay = (TextDisplay) nmsEntity.getBukkitEntity();
            // Teleport and interpolation both use teleportDuration with zero delay, so a value of
            // 5 has the client smooth each later move over 5 ticks.
            textDisplay.setTeleportDuration(teleportDuration);
            textDisplay.setInterpolationDelay(0);
            textDisplay.setInterpolationDuration(teleportDuration);
            textDisplay.setBillboard(Display.Billboard.FIXED);
            textDisplay.text(Component.empty());
            // A large view range keeps the client from dropping the camera entity at a distance.
            textDisplay.setViewRange(1024.0f);
            textDisplay.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));

            // Spawn the entity and set data
            serverPlayer.g.b(new PacketPlayOutSpawnEntity(
                    nmsEntity.ar(),
                    nmsEntity.cK(),
                    x,
                    y,
                    z,
                    pitch,
                    yaw,
                    EntityTypes.bx,
                    0,
                    Vec3D.c_2,
                    0d
            ));

            // packAll returns every current data value, so the metadata packet carries the display
            // settings made above; it is skipped when the list is null or empty.
            List<DataWatcher.c<?>> dataValues = nmsEntity.au()
                    .packAll();
            if (dataValues != null && !dataValues.isEmpty()) {
                serverPlayer.g.b(new PacketPlayOutEntityMetadata(nmsEntity.ar(), dataValues));
            }

            serverPlayer.d(nmsEntity); // set camera
            // Callers must pass this id back to moveFakeCamera and removeFakeCamera.
            return nmsEntity.ar();
        } catch (Throwable t) {
            t.printStackTrace();
            return -1;
        }
    }

    @Override
    public void moveFakeCamera(Player viewer, int entityId, double x, double y, double z, float yaw, float pitch) {
        try {
            EntityPlayer serverPlayer = ((CraftPlayer) viewer).getHandle();

            // Server-side position and angles change only when the viewer's current camera is not
            // the viewer and has this id; the teleport packet goes out either way.
            Entity camera = serverPlayer.L();
            if (camera != serverPlayer && camera.ar() == entityId) {
                camera.a_(x, y, z);
                camera.v(yaw);
                camera.w(pitch);
            }

            PositionMoveRotation positionMoveRotation = new PositionMoveRotation(new Vec3D(x, y, z), Vec3D.c_2, yaw, pitch);
            // No flag is set in the Relative set, so no component of the teleport is flagged as
            // relative.
            Set<Relative> empty = new HashSet<>();

            serverPlayer.g.b(new PacketPlayOutEntityTeleport(entityId, positionMoveRotation, empty, false));
        } catch (Throwable ignored) {
        }
    }

    /**
     * The camera is reset before the destroy packet goes out, and any exception is silently
     * dropped.
     */
    @Override
    public void removeFakeCamera(Player viewer, int entityId) {
        try {
            EntityPlayer serverPlayer = ((CraftPlayer) viewer).getHandle();
            serverPlayer.d(null); // restore camera
            serverPlayer.g.b(new PacketPlayOutEntityDestroy(entityId));
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void enablePlayerActionEvent() {
        // Set before the loop, so a player injected while it runs still gets the event enabled
        // through injectPlayer.
        this.doPlayerActionEvent = true;
        pipelines.values()
                .forEach(pipeline -> {
                    // handler is missing if the player was never injected
                    VolatileChannelHandler channelHandler = (VolatileChannelHandler) pipeline.get("mythic_packet_handler");
                    if (channelHandler != null) {
                        channelHandler.enablePlayerActionEvent();
                    }
                });
    }

    /**
     * Each online player receives every packet, in the order given.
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
        // The wearer's tracker is looked up by entity id; with no tracker, the packets go to every
        // player in the wearer's world instead.
        PlayerChunkMap.EntityTracker trackedEntity = level.n().a.L.get(wearer.getEntityId());
        if (trackedEntity == null) {
            broadcast(wearer.getWorld(), packets);
            return;
        }
        // Differs from broadcastAround only in which tracker method receives each packet.
        for (Packet<?> packet : packets) {
            trackedEntity.b(packet);
        }
    }

    public void broadcastAround(Player wearer, Packet<?>... packets) {
        WorldServer level = ((CraftWorld) wearer.getWorld()).getHandle();
        PlayerChunkMap.EntityTracker trackedEntity = level.n().a.L.get(wearer.getEntityId());
        if (trackedEntity == null) {
            broadcast(wearer.getWorld(), packets);
            return;
        }
        for (Packet<?> packet : packets) {
            trackedEntity.a(packet);
        }
    }

    /**
     * Only players currently in the given world receive the packets.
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
     * Wraps a new growable, unpooled heap buffer, so nothing has to be returned to a pool.
     */
    public static PacketDataSerializer createByteBuf() {
        return new PacketDataSerializer(Unpooled.buffer());
    }
}
