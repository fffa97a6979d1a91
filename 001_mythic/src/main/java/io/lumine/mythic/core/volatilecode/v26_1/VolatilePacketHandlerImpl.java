/*
 * Inserts a per-player Netty handler into each player's connection pipeline on join and takes it
 * out on quit, keeping each pipeline in a map keyed by player UUID so that enablePlayerActionEvent
 * can reach every live handler. The doPlayerActionEvent flag is shared with injectPlayer, so
 * handlers made both before and after that switch get it. It also drives a camera that only one
 * viewer sees: a text display entity known to that client only through spawn and metadata packets,
 * which is then moved with teleport packets and removed. Broadcast helpers send packets to all
 * online players, one player, a world, or the players tracking a given player.
 */
package io.lumine.mythic.core.volatilecode.v26_1;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatilePacketHandler;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.reflection.Reflector;
import io.lumine.mythic.core.volatilecode.v26_1.packets.VolatileChannelHandler;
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
import net.minecraft.server.network.ServerPlayerConnection;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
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
     * Reads the listener's "connection" field by reflection, giving the Connection whose Netty
     * channel holds the pipeline.
     */
    private Reflector<ServerCommonPacketListenerImpl> refConnection = new Reflector<>(ServerCommonPacketListenerImpl.class, "connection");
    /**
     * Entries are added in injectPlayer, dropped in ejectPlayer and read in
     * enablePlayerActionEvent; a concurrent map lets it be read while entries are added or
     * removed.
     */
    private final Map<UUID, ChannelPipeline> pipelines = Maps.newConcurrentMap();
    /**
     * Only ever set to true, never back to false.
     */
    private boolean doPlayerActionEvent;

    /**
     * The constructor only subscribes to join and quit events, so it injects players who join
     * after construction; players already online are not injected here.
     */
    public VolatilePacketHandlerImpl(VolatileCodeHandler handler) {
        final CraftServer craftServer = (CraftServer) Bukkit.getServer();
        Events.subscribe(PlayerJoinEvent.class)
                .handler((event) -> injectPlayer(event.getPlayer()));
        Events.subscribe(PlayerQuitEvent.class)
                .handler((event) -> ejectPlayer(event.getPlayer()));
    }


    @Override
    public void injectPlayer(Player player) {
        ServerPlayer ply = ((CraftPlayer) player).getHandle();
        VolatileChannelHandler cdh = new VolatileChannelHandler(this, player);
        if (doPlayerActionEvent) {
            cdh.enablePlayerActionEvent();
        }
        ServerGamePacketListenerImpl listener = ply.connection;
        // The listener exposes its Connection only through this reflected field.
        Connection connection = (Connection) this.refConnection.get(listener, "connection");
        ChannelPipeline pipeline = connection.channel.pipeline();
        // Stored before the handler is inserted, under the player's UUID.
        pipelines.put(player.getUniqueId(), pipeline);
        // Insert our handler directly ahead of the vanilla connection handler
        for (String name : pipeline.toMap().keySet()) {
            // The name "mythic_packet_handler" is what ejectPlayer and enablePlayerActionEvent
            // look up; if no entry in the pipeline is a Connection, the loop ends without
            // inserting anything.
            if (pipeline.get(name) instanceof Connection) {
                pipeline.addBefore(name, "mythic_packet_handler", cdh);
                break;
            }
        }
    }

    @Override
    public void ejectPlayer(Player player) {
        // Dropping the map entry first means enablePlayerActionEvent no longer visits this
        // pipeline.
        pipelines.remove(player.getUniqueId());
        ServerGamePacketListenerImpl listener = ((CraftPlayer) player).getHandle().connection;
        Connection connection = (Connection) this.refConnection.get(listener, "connection");
        Channel channel = connection.channel;
        // The removal is queued on the channel's own event loop and runs later; the returned
        // future is not waited on.
        channel.eventLoop().submit(() -> {
            channel.pipeline().remove("mythic_packet_handler");
            return null;
        });
    }

    @Override
    public void setPlayerPositionSilent(Player viewer, double x, double y, double z) {
        try {
            ServerPlayer sp = ((CraftPlayer)viewer).getHandle();
            // Moves the player on the server side only; nothing here sends a packet to the client.
            sp.setPos(x, y, z);
            // Makes the connection's remembered position match the one just set.
            sp.connection.resetPosition();
        } catch (Throwable ignored) {}
    }

    @Override
    public int spawnFakeCamera(Player viewer, double x, double y, double z, float yaw, float pitch, int teleportDuration) {
        try {
            ServerPlayer sp = ((CraftPlayer) viewer).getHandle();
            ServerLevel level = (ServerLevel) sp.level();

            // The entity is created but never added to the level, so it exists only on the
            // viewer's client through the packets below; a failed creation or any exception yields
            // -1.
            Entity nmsEntity = EntityType.TEXT_DISPLAY.create(level, EntitySpawnReason.COMMAND);
            if (nmsEntity == null) return -1;

            nmsEntity.setPos(x, y, z);
            nmsEntity.setYRot(yaw);
            nmsEntity.setXRot(pitch);

            TextDisplay bukkit = (TextDisplay) nmsEntity.getBukkitEntity();
            // The same value is used as teleport and interpolation duration, so with 5 the client
            // glides each later moveFakeCamera move over 5 ticks instead of jumping.
            bukkit.setTeleportDuration(teleportDuration);
            bukkit.setInterpolationDelay(0);
            bukkit.setInterpolationDuration(teleportDuration);
            bukkit.setBillboard(Display.Billboard.FIXED);
            // Empty text together with the fully transparent background below leaves nothing
            // visible to draw.
            bukkit.text(Component.empty());
            bukkit.setViewRange(1024f);
            bukkit.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));


            // The spawn packet carries position and rotation, with zero velocity, data 0 and head
            // yaw 0.
            sp.connection.send(new ClientboundAddEntityPacket(nmsEntity.getId(), nmsEntity.getUUID(), x, y, z, pitch, yaw, EntityType.TEXT_DISPLAY, 0, Vec3.ZERO, 0));
            // packAll gathers every synched value, including the display settings made above, so
            // the client gets them in one metadata packet.
            List<SynchedEntityData.DataValue<?>> dataValues = nmsEntity.getEntityData().packAll();
            if (dataValues != null && !dataValues.isEmpty()) {
                sp.connection.send(new ClientboundSetEntityDataPacket(nmsEntity.getId(), dataValues));
            }

            // The returned entity id is what moveFakeCamera and removeFakeCamera need.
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
            // The server-side camera is updated only when it is the entity with this id; the
            // teleport packet below is sent either way.
            if (cam != sp && cam.getId() == entityId) {
                cam.setPos(x, y, z);
                cam.setYRot(yaw);
                cam.setXRot(pitch);
            }

            PositionMoveRotation pmr = new PositionMoveRotation(new Vec3(x, y, z), Vec3.ZERO, yaw, pitch);
            // With no Relative flags, every coordinate and angle in the packet is absolute.
            Set<Relative> empty = new HashSet<>();

            // The final false is the on-ground flag.
            sp.connection.send(new ClientboundTeleportEntityPacket(entityId, pmr, empty, false));
        } catch (Throwable ignored) {}
    }

    @Override
    public void removeFakeCamera(Player viewer, int entityId) {
        try {
            ServerPlayer sp = ((CraftPlayer) viewer).getHandle();
            // A null camera returns the view to the player itself; the entity is then removed from
            // the client by id.
            sp.setCamera(null);
            sp.connection.send(new ClientboundRemoveEntitiesPacket(new int[]{entityId}));
        } catch (Throwable ignored) {}
    }

    @Override
    public void enablePlayerActionEvent() {
        // Set first so that players who join later get the event enabled in injectPlayer; the loop
        // covers pipelines already stored.
        doPlayerActionEvent = true;
        pipelines.values().forEach(pipeline -> {
            VolatileChannelHandler handler = (VolatileChannelHandler) pipeline.get("mythic_packet_handler");
            handler.enablePlayerActionEvent();
        });
    }

    /**
     * Each online player gets every packet, in the given order.
     */
    public void broadcast(Packet<?>... packets) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            ServerGamePacketListenerImpl connection = ((CraftPlayer) player).getHandle().connection;
            for (Packet<?> packet : packets) {
                connection.send(packet);
            }
        }
    }

    /**
     * Despite the name, sends to the one given player only.
     */
    public void broadcast(Player player, Packet<?>... packets) {
        ServerGamePacketListenerImpl connection = ((CraftPlayer) player).getHandle().connection;
        for (Packet<?> packet : packets) {
            connection.send(packet);
        }
    }

    public void broadcastAroundAndSelf(Player wearer, Packet<?>... packets) {
        ServerLevel level = ((CraftWorld) wearer.getWorld()).getHandle();
        // When the wearer isn't tracked, packets go to every player in the wearer's world; when it
        // is tracked, they go to the wearer and every player tracking it.
        ChunkMap.TrackedEntity trackedEntity = level.getChunkSource().chunkMap.entityMap.get(wearer.getEntityId());
        if (trackedEntity == null) {
            broadcast(wearer.getWorld(), packets);
            return;
        }
        // The wearer gets the packets directly, then each connection in its seenBy set.
        broadcast(wearer, packets);
        sendToSeenBy(trackedEntity, packets);
    }

    private void sendToSeenBy(ChunkMap.TrackedEntity trackedEntity, Packet<?>... packets) {
        // seenBy holds the connections of players currently tracking the entity.
        for (ServerPlayerConnection connection : trackedEntity.seenBy) {
            for (Packet<?> packet : packets) {
                connection.send(packet);
            }
        }
    }

    /**
     * Same lookup as broadcastAroundAndSelf, but a tracked wearer gets nothing itself; an
     * untracked one still falls back to the whole world, the wearer included.
     */
    public void broadcastAround(Player wearer, Packet<?>... packets) {
        ServerLevel level = ((CraftWorld) wearer.getWorld()).getHandle();
        ChunkMap.TrackedEntity trackedEntity = level.getChunkSource().chunkMap.entityMap.get(wearer.getEntityId());
        if (trackedEntity == null) {
            broadcast(wearer.getWorld(), packets);
            return;
        }
        sendToSeenBy(trackedEntity, packets);
    }

    /**
     * Only players in this world receive the packets.
     */
    public void broadcast(World world, Packet<?>... packets) {
        for (Player player : world.getPlayers()) {
            ServerGamePacketListenerImpl connection = ((CraftPlayer) player).getHandle().connection;
            for (Packet<?> packet : packets) {
                connection.send(packet);
            }
        }
    }

    /**
     * Wraps a growable heap buffer from Netty's Unpooled; the caller owns it.
     */
    public static FriendlyByteBuf createByteBuf() {
        return new FriendlyByteBuf(Unpooled.buffer());
    }

}
