/*
 * Puts a per-player Netty handler into each player's connection pipeline when they join and takes
 * it out when they quit. A concurrent map of pipelines keyed by player UUID lets the player-action
 * event be switched on later in every handler that is already installed. It also runs a camera
 * that only the client sees: a text display entity is created but never added to the level, its
 * spawn and metadata packets go only to the viewer, and the viewer's camera is set to it. After
 * that it is moved with teleport packets and removed with a remove-entities packet. Call
 * spawnFakeCamera first and pass the id it returns to moveFakeCamera and removeFakeCamera. The
 * broadcast helpers send raw packets to all online players, to one player, to one world, or to the
 * players tracking an entity.
 */
package io.lumine.mythic.core.volatilecode.v26_2;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatilePacketHandler;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.reflection.Reflector;
import io.lumine.mythic.core.volatilecode.v26_2.packets.VolatileChannelHandler;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.phys.Vec3;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class VolatilePacketHandlerImpl implements VolatilePacketHandler {

    /**
     * Reads the "connection" field of the game packet listener, which holds the Netty Connection.
     * Both injectPlayer and ejectPlayer use it to reach the channel.
     */
    private Reflector<ServerCommonPacketListenerImpl> refConnection = new Reflector<>(ServerCommonPacketListenerImpl.class, "connection");
    /**
     * Filled by injectPlayer, emptied by ejectPlayer, and walked by enablePlayerActionEvent. It is
     * concurrent because join and quit handlers write to it while the flag method reads it.
     */
    private final Map<UUID, ChannelPipeline> pipelines = Maps.newConcurrentMap();
    /**
     * Set only by enablePlayerActionEvent. Every handler created by injectPlayer after that starts
     * with the event already on.
     */
    private boolean doPlayerActionEvent;

    /**
     * Registers the join and quit listeners only. Players who are online when this runs are not
     * injected by the constructor.
     */
    public VolatilePacketHandlerImpl(VolatileCodeHandler handler) {
        CraftServer craftServer = (CraftServer) Bukkit.getServer();

        Events.subscribe(PlayerJoinEvent.class)
                .handler(event -> injectPlayer(event.getPlayer()));
        Events.subscribe(PlayerQuitEvent.class)
                .handler(event -> ejectPlayer(event.getPlayer()));
    }

    @Override
    public void injectPlayer(Player player) {
        ServerPlayer ply = ((CraftPlayer) player).getHandle();
        VolatileChannelHandler cdh = new VolatileChannelHandler(this, player);
        // Checked when the handler is created, so players who join after the event was enabled get
        // it without going back through enablePlayerActionEvent.
        if (doPlayerActionEvent) cdh.enablePlayerActionEvent();
        ServerGamePacketListenerImpl listener = ply.connection;
        Connection connection = (Connection) refConnection.get(listener, "connection");
        ChannelPipeline pipeline = connection.channel.pipeline();
        pipelines.put(player.getUniqueId(), pipeline);
        // Insert our handler just before the vanilla connection handler
        for (String name : pipeline.toMap().keySet()) {
            // Handlers are scanned in pipeline order and the first Connection instance is the
            // anchor. Placing ours before it means inbound messages pass through ours before the
            // Connection, and outbound writes from the Connection pass through ours after it.
            if (pipeline.get(name) instanceof Connection) {
                pipeline.addBefore(name, "mythic_packet_handler", cdh);
                break;
            }
        }
    }

    @Override
    public void ejectPlayer(Player player) {
        // The entry is dropped first, so a later enablePlayerActionEvent no longer touches this
        // pipeline.
        pipelines.remove(player.getUniqueId());
        ServerGamePacketListenerImpl listener = ((CraftPlayer) player).getHandle().connection;
        Connection connection = (Connection) refConnection.get(listener, "connection");
        Channel channel = connection.channel;
        // The pipeline change is sent to the channel's own event loop instead of running on the
        // calling thread. The future is not awaited, so this method can return before the handler
        // is gone.
        channel.eventLoop().submit(() -> {
            channel.pipeline().remove("mythic_packet_handler");
            return null;
        });
    }

    @Override
    public void setPlayerPositionSilent(Player viewer, double x, double y, double z) {
        // Sets the server-side position and resets the game listener's stored position to match.
        // No packet is sent to the client here, and any failure is swallowed.
        try {
            ServerPlayer sp = ((CraftPlayer) viewer).getHandle();
            sp.setPos(x, y, z);
            sp.connection.resetPosition();
        } catch (Throwable ignored) {}
    }

    @Override
    public int spawnFakeCamera(Player viewer, double x, double y, double z, float yaw, float pitch, int teleportDuration) {
        // Returns the entity id on success. It returns -1 when entity creation gives null or when
        // anything throws, and the stack trace is printed in that case.
        try {
            ServerPlayer sp = ((CraftPlayer) viewer).getHandle();
            ServerLevel level = sp.level();
            // Created but not added to the level, so the only client that learns of it is this
            // viewer, through the packets below.
            Entity nmsEntity = EntityTypes.TEXT_DISPLAY.create(level, EntitySpawnReason.COMMAND);
            if (nmsEntity == null) return -1;
            nmsEntity.setPos(x, y, z);
            nmsEntity.setYRot(yaw);
            nmsEntity.setXRot(pitch);
            TextDisplay bukkit = (TextDisplay) nmsEntity.getBukkitEntity();
            // Teleport duration and interpolation duration are set to the same value with no
            // delay. With teleportDuration 5, each later move glides over 5 ticks instead of
            // jumping.
            bukkit.setTeleportDuration(teleportDuration);
            bukkit.setInterpolationDelay(0);
            bukkit.setInterpolationDuration(teleportDuration);
            bukkit.setBillboard(Display.Billboard.FIXED);
            // Empty text and a background with zero alpha mean the display draws nothing, so the
            // viewer sees through the camera entity itself.
            bukkit.text(Component.empty());
            bukkit.setViewRange(1024f);
            bukkit.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
            // Pitch comes before yaw in this constructor. Velocity is zero and both the data value
            // and head yaw are zero.
            sp.connection.send(new ClientboundAddEntityPacket(
                    nmsEntity.getId(), nmsEntity.getUUID(), x, y, z,
                    pitch, yaw, EntityTypes.TEXT_DISPLAY, 0, Vec3.ZERO, 0.0
            ));
            // packAll gathers every synched value, including those written by the Bukkit setters
            // above. The client would otherwise show the default display settings. The metadata
            // packet is skipped if nothing comes back.
            List<SynchedEntityData.DataValue<?>> dataValues = nmsEntity.getEntityData().packAll();
            if (dataValues != null && !dataValues.isEmpty()) {
                sp.connection.send(new ClientboundSetEntityDataPacket(nmsEntity.getId(), dataValues));
            }
            sp.setCamera(nmsEntity);
            return nmsEntity.getId();
        } catch (Throwable t) {
            t.printStackTrace();
            return -1;
        }
    }

    @Override
    public void moveFakeCamera(Player viewer, int entityId, double x, double y, double z, float yaw, float pitch) {
        try {
            ServerPlayer sp = ((CraftPlayer) viewer).getHandle();
            Entity cam = sp.getCamera();
            // The server copy is updated only while the viewer's camera is that very entity. The
            // teleport packet below is sent either way.
            if (cam != sp && cam.getId() == entityId) {
                cam.setPos(x, y, z);
                cam.setYRot(yaw);
                cam.setXRot(pitch);
            }

            // An empty Relative set makes every field absolute, and the delta is zero, so the
            // client places the camera exactly at x, y, z.
            PositionMoveRotation pmr = new PositionMoveRotation(new Vec3(x, y, z), Vec3.ZERO, yaw, pitch);
            Set<Relative> empty = new HashSet<>();
            sp.connection.send(new ClientboundTeleportEntityPacket(entityId, pmr, empty, false));
        } catch (Throwable ignored) {}
    }

    @Override
    public void removeFakeCamera(Player viewer, int entityId) {
        try {
            ServerPlayer sp = ((CraftPlayer) viewer).getHandle();
            // Passing null puts the viewer's camera back on the player before the client is told
            // to drop the entity.
            sp.setCamera(null);
            sp.connection.send(new ClientboundRemoveEntitiesPacket(new int[]{entityId}));
        } catch (Throwable ignored) {}
    }

    @Override
    public void enablePlayerActionEvent() {
        doPlayerActionEvent = true;
        // The handler is looked up by the name it was given in injectPlayer and switched on in
        // every stored pipeline.
        pipelines.values().forEach(pipeline -> ((VolatileChannelHandler) pipeline.get("mythic_packet_handler")).enablePlayerActionEvent());
    }

    /**
     * Every packet goes to every online player, in argument order for each player.
     */
    public void broadcast(final Packet<?>... packets) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            ServerGamePacketListenerImpl connection = ((CraftPlayer) player).getHandle().connection;

            for (Packet<?> packet : packets) {
                connection.send(packet);
            }
        }
    }

    public void broadcast(final Player player, final Packet<?>... packets) {
        ServerGamePacketListenerImpl connection = ((CraftPlayer) player).getHandle().connection;

        for (Packet<?> packet : packets) {
            connection.send(packet);
        }
    }

    /**
     * Sends to each player tracking the wearer and to the wearer too. An untracked wearer falls
     * back to all players in the wearer's world.
     */
    public void broadcastAroundAndSelf(final Player wearer, final Packet<?>... packets) {
        ServerLevel level = ((CraftWorld) wearer.getWorld()).getHandle();
        ChunkMap.TrackedEntity trackedEntity = level.getChunkSource().chunkMap.entityMap.get(wearer.getEntityId());
        if (trackedEntity == null) {
            broadcast(wearer.getWorld(), packets);
            return;
        }
        for (Packet<?> packet : packets) {
            trackedEntity.broadcastAndSend(packet);
        }
    }

    /**
     * Like broadcastAroundAndSelf, but the tracked path leaves out the wearer. The untracked
     * fallback still reaches the wearer, because the wearer is in that world.
     */
    public void broadcastAround(final Player wearer, final Packet<?>... packets) {
        ServerLevel level = ((CraftWorld) wearer.getWorld()).getHandle();
        ChunkMap.TrackedEntity trackedEntity = level.getChunkSource().chunkMap.entityMap.get(wearer.getEntityId());
        if (trackedEntity == null) {
            broadcast(wearer.getWorld(), packets);
            return;
        }
        for (Packet<?> packet : packets) {
            trackedEntity.broadcast(packet);
        }
    }

    public void broadcast(final World world, final Packet<?>... packets) {
        for (Player player : world.getPlayers()) {
            ServerGamePacketListenerImpl connection = ((CraftPlayer) player).getHandle().connection;
            for (Packet<?> packet : packets) {
                connection.send(packet);
            }
        }
    }

    /**
     * Wraps a growable unpooled heap buffer for writing packet fields by hand.
     */
    public static FriendlyByteBuf createByteBuf() {
        return new FriendlyByteBuf(Unpooled.buffer());
    }
}
