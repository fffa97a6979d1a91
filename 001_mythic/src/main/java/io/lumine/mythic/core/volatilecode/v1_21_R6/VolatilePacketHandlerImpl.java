/*
 * Installs a per-player Netty channel handler on each player's connection when they join and
 * removes it when they quit. A UUID-to-pipeline map lets feature flags that are switched on later
 * reach every handler already installed. The two flags are also read at injection, so players who
 * join after a flag is set get it too. The class also sends raw server packets to one player, to
 * the players of a world or to all online players. It shows a text display to a single viewer by
 * packets and returns its entity id, which moveFakeCamera and removeFakeCamera take to teleport
 * and destroy it on that client.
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

import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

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
import org.bukkit.craftbukkit.v1_21_R6.CraftServer;
import org.bukkit.craftbukkit.v1_21_R6.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R6.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class VolatilePacketHandlerImpl implements VolatilePacketHandler {
    /**
     * Reads the field named "e" of the connection listener by reflection; injectPlayer and
     * ejectPlayer take its value as the NetworkManager whose channel owns the pipeline.
     */
    private Reflector<ServerCommonPacketListenerImpl> refConnection = new Reflector<>(ServerCommonPacketListenerImpl.class, "e");
    /**
     * A concurrent map, so the forEach in the enable methods can run while join and quit handlers
     * add and remove entries; a player rejoining with the same UUID replaces the earlier entry.
     */
    private final Map<UUID, ChannelPipeline> pipelines = Maps.newConcurrentMap();
    /**
     * Never cleared in this class; each handler built in injectPlayer copies whichever flags are
     * already set.
     */
    private boolean doPlayerActionEvent, doPacketItemDataEvent;
    
    public VolatilePacketHandlerImpl(final VolatileCodeHandler handler) {
        CraftServer craftServer = (CraftServer) Bukkit.getServer();

        Events.subscribe(PlayerJoinEvent.class)
              .handler(event -> injectPlayer(event.getPlayer()));
        Events.subscribe(PlayerQuitEvent.class)
              .handler(event -> ejectPlayer(event.getPlayer()));
    }

    @Override
    public void injectPlayer(Player player) {
        EntityPlayer ply = ((CraftPlayer)player).getHandle();
        // One new handler per player, so no handler instance is shared between channels; enabled
        // flags are applied before it enters the pipeline, so its first packets already see them.
        VolatileChannelHandler cdh = new VolatileChannelHandler(this, player);
        if (doPlayerActionEvent) cdh.enablePlayerActionEvent();
        if (doPacketItemDataEvent) cdh.enablePacketItemDataEvent();

        PlayerConnection listener = ply.g;
        NetworkManager connection = refConnection.get(listener, "e");
        ChannelPipeline pipeline = connection.n.pipeline();
        // Recorded so the enable methods can later look the handler up by name in this pipeline.
        pipelines.put(player.getUniqueId(), pipeline);
        // Walks handler names in pipeline order and inserts before the first NetworkManager, so
        // the new handler sees inbound packets before the NetworkManager and outbound packets
        // after it.
        for (String name : pipeline.toMap().keySet()) {
            if (pipeline.get(name) instanceof NetworkManager) {
                // Netty rejects a name already present in a pipeline, so injecting the same
                // connection twice throws here.
                pipeline.addBefore(name, "mythic_packet_handler", cdh);
                break;
            }
        }
    }

    @Override
    public void ejectPlayer(Player player) {
        // Dropped from the map first, so later enable calls stop reaching this pipeline even
        // before the handler itself is gone.
        pipelines.remove(player.getUniqueId());
        PlayerConnection listener = ((CraftPlayer)player).getHandle().g;
        NetworkManager connection = refConnection.get(listener, "e");
        Channel channel = connection.n;
        // The removal is queued on the channel's own event loop instead of running on the calling
        // thread; the returned future is ignored, so a failure such as the name being absent stays
        // inside the future and is not thrown here.
        channel.eventLoop().submit(() -> {
            channel.pipeline().remove("mythic_packet_handler");
            return null;
        });
    }

    @Override
    public void setPlayerPositionSilent(Player viewer, double x, double y, double z) {
        try {
            EntityPlayer sp = ((CraftPlayer) viewer).getHandle();
            // Any Throwable from these calls is swallowed, so a failure leaves the caller with no
            // signal.
            sp.a_(x, y, z);
            sp.g.l();
        } catch (Throwable ignored) {}
    }

    @Override
    public int spawnFakeCamera(Player viewer, double x, double y, double z, float yaw, float pitch, int teleportDuration) {
        try {
            EntityPlayer sp = ((CraftPlayer) viewer).getHandle();
            WorldServer level = sp.A();

            // Create a new minimal invisible entity
            Entity nmsEntity = EntityTypes.bA.a(level, EntitySpawnReason.n);
            if (nmsEntity == null) return -1;

            // Set position and rotation
            nmsEntity.a_(x, y, z);
            nmsEntity.v(yaw);
            nmsEntity.w(pitch);

            // Configure as invisible camera display
            org.bukkit.entity.TextDisplay bukkit = (org.bukkit.entity.TextDisplay) nmsEntity.getBukkitEntity();
            bukkit.setTeleportDuration(teleportDuration);
            bukkit.setInterpolationDelay(0);
            bukkit.setInterpolationDuration(teleportDuration);
            bukkit.setBillboard(org.bukkit.entity.Display.Billboard.FIXED);
            bukkit.text(net.kyori.adventure.text.Component.empty());
            bukkit.setViewRange(1024F);
            // An ARGB value with alpha 0 gives a fully transparent background, so with the empty
            // text the display draws nothing visible.
            bukkit.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));

            // Send spawn packet
            sp.g.b(new PacketPlayOutSpawnEntity(
                    nmsEntity.az(),
                    nmsEntity.cT(),
                    x, y, z,
                    pitch, yaw,
                    EntityTypes.bA,
                    0,
                    Vec3D.c_2,
                    0D
            ));

            // Send metadata packet - get data values from the synched entity data container
            java.util.List<DataWatcher.c<?>> dataValues = nmsEntity.aC().packAll();
            // The metadata packet carries the display settings applied above; it is sent only when
            // packAll yields at least one value.
            if (dataValues != null && !dataValues.isEmpty()) {
                sp.g.b(new PacketPlayOutEntityMetadata(nmsEntity.az(), dataValues));
            }

            // Set player's camera to this entity
            sp.d(nmsEntity);
            // The caller must keep this id; it is the only handle moveFakeCamera and
            // removeFakeCamera accept.
            return nmsEntity.az();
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
            // Keep the server-side camera entity in sync when it is the one being moved
            if (cam != sp && cam.az() == entityId) {
                cam.a_(x, y, z);
                cam.v(yaw);
                cam.w(pitch);
            }
            // Move via teleport packet
            PositionMoveRotation pmr = new PositionMoveRotation(new Vec3D(x, y, z), Vec3D.c_2, yaw, pitch);
            // An empty Relative set makes every coordinate and angle in the teleport absolute
            // rather than an offset from the current pose.
            java.util.Set<Relative> empty = new HashSet<>();
            sp.g.b(new PacketPlayOutEntityTeleport(entityId, pmr, empty, false));
        } catch (Throwable ignored) {}
    }

    @Override
    public void removeFakeCamera(Player viewer, int entityId) {
        try {
            EntityPlayer sp = ((CraftPlayer) viewer).getHandle();
            // Reset camera to self
            sp.d(null);
            // Destroy the entity on client
            sp.g.b(new PacketPlayOutEntityDestroy(new int[] { entityId }));
        } catch (Throwable ignored) {}
    }

    @Override
    public void enablePlayerActionEvent() {
        // Setting the flag covers later joins; the loop switches on handlers already installed,
        // found by name in each stored pipeline.
        doPlayerActionEvent = true;
        pipelines.values().forEach((pipeline) -> {
            ((VolatileChannelHandler)pipeline.get("mythic_packet_handler")).enablePlayerActionEvent();
        });
    }

    @Override public void enablePacketItemDataEvent() {
        // Same pattern as enablePlayerActionEvent, for the item-data event.
        doPacketItemDataEvent = true;
        pipelines.values().forEach((pipeline) -> {
                    ((VolatileChannelHandler)pipeline.get("mythic_packet_handler")).enablePacketItemDataEvent();
                }
        );
    }

    public void broadcast(Packet<?>... packets) {
        // Sends every packet, in argument order, to each online player in turn.
        for (Player player : Bukkit.getOnlinePlayers()) {
            PlayerConnection connection = ((CraftPlayer)player).getHandle().g;
            for (Packet<?> packet : packets) {
                connection.b(packet);
            }
        }
    }

    /**
     * Despite the name, sends to this one player only.
     */
    public void broadcast(Player player, Packet<?>... packets) {
        PlayerConnection connection = ((CraftPlayer)player).getHandle().g;
        for (Packet<?> packet : packets) {
            connection.b(packet);
        }
    }


    public void broadcastAroundAndSelf(Player wearer, Packet<?>... packets) {
        WorldServer level = ((CraftWorld) wearer.getWorld()).getHandle();
        // Looks up the wearer's tracker by entity id in the chunk map's J map.
        PlayerChunkMap.EntityTracker trackedEntity = level.n().a.J.get(wearer.getEntityId());
        // With no tracker for the wearer, falls back to every player in the wearer's world.
        if(trackedEntity == null) {
            broadcast(wearer.getWorld(), packets);
            return;
        }
    }

    public void broadcastAround(Player wearer, Packet<?>... packets) {
        WorldServer level = ((CraftWorld) wearer.getWorld()).getHandle();
        PlayerChunkMap.EntityTracker trackedEntity = level.n().a.J.get(wearer.getEntityId());
        // Same fallback as broadcastAroundAndSelf: without a tracker, every player in the wearer's
        // world receives the packets.
        if(trackedEntity == null) {
            broadcast(wearer.getWorld(), packets);
            return;
        }
    }

    public void broadcast(World world, Packet<?>... packets) {
        // Limited to players currently in the given world.
        for(Player player : world.getPlayers()) {
            PlayerConnection connection = ((CraftPlayer) player).getHandle().g;
            for(Packet<?> packet : packets) {
                connection.b(packet);
            }
        }
    }

    public static PacketDataSerializer createByteBuf() {
        // Each call wraps a new, growable, unpooled heap buffer, owned by the caller.
        return new PacketDataSerializer(Unpooled.buffer());
    }

    


}
