/*
 * Hooks a handler into each player's network pipeline and sends packets that exist only on chosen
 * clients. The constructor subscribes to join and quit events, so each joining player is injected
 * and each leaving player is ejected. Injection records the pipeline by player UUID, and
 * enablePlayerActionEvent walks those records to update handlers already installed. The flag
 * covers players injected later. The fake camera methods go together: spawnFakeCamera returns an
 * entity id, or -1 on failure, and moveFakeCamera and removeFakeCamera take that id back.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatilePacketHandler;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.reflection.Reflector;
import io.lumine.mythic.core.volatilecode.v1_21_R1.packets.VolatileChannelHandler;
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
import org.bukkit.craftbukkit.v1_21_R1.CraftServer;
import org.bukkit.craftbukkit.v1_21_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R1.entity.CraftPlayer;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class VolatilePacketHandlerImpl implements VolatilePacketHandler {

    /**
     * Reads field "e" of ServerCommonPacketListenerImpl by name; injectPlayer and ejectPlayer cast
     * the result to NetworkManager to reach its Netty channel through n.
     */
    private Reflector<ServerCommonPacketListenerImpl> refConnection = new Reflector<>(ServerCommonPacketListenerImpl.class, "e");
    /**
     * Keyed by player UUID: an entry is added on inject and removed on eject, so it holds the
     * pipelines of players injected and not yet ejected.
     */
    private final Map<UUID, ChannelPipeline> pipelines = Maps.newConcurrentMap();
    /**
     * Only ever set to true here, by enablePlayerActionEvent; injectPlayer reads it so later
     * joiners get handlers that already have the event enabled.
     */
    private boolean doPlayerActionEvent;

    public VolatilePacketHandlerImpl(VolatileCodeHandler handler) {
        CraftServer craftServer = (CraftServer) Bukkit.getServer();

        // Both handlers are set up when the object is built; players online before that are not
        // injected by this constructor.
        Events.subscribe(PlayerJoinEvent.class).handler(e -> {
            this.injectPlayer(e.getPlayer());
        });
        Events.subscribe(PlayerQuitEvent.class).handler(e -> {
            this.ejectPlayer(e.getPlayer());
        });
    }

    @Override
    public void injectPlayer(Player player) {
        EntityPlayer ply = ((CraftPlayer) player).getHandle();
        VolatileChannelHandler cdh = new VolatileChannelHandler(this, player);
        // New handlers copy the current flag, because enablePlayerActionEvent only reaches
        // handlers that are in the map at the time it runs.
        if (this.doPlayerActionEvent) cdh.enablePlayerActionEvent();

        PlayerConnection listener = ply.c;
        NetworkManager connection = (NetworkManager) refConnection.get(listener, "e");
        ChannelPipeline pipeline = connection.n.pipeline();
        // The pipeline is recorded before the handler is added, and it stays recorded even if the
        // loop below finds no place to insert.
        this.pipelines.put(player.getUniqueId(), pipeline);
        // Walks handler names in pipeline order and inserts under the fixed name
        // "mythic_packet_handler" just before the first handler that is the NetworkManager itself;
        // if none matches, nothing is inserted.
        for (String name : pipeline.toMap().keySet()) {
            if (pipeline.get(name) instanceof NetworkManager) {
                pipeline.addBefore(name, "mythic_packet_handler", cdh);
                break;
            }
        }
    }

    @Override
    public void ejectPlayer(Player player) {
        // Dropping the entry first means enablePlayerActionEvent no longer reaches this player's
        // handler.
        this.pipelines.remove(player.getUniqueId());
        PlayerConnection listener = ((CraftPlayer) player).getHandle().c;
        NetworkManager connection = (NetworkManager) refConnection.get(listener, "e");
        Channel channel = connection.n;
        // The removal runs on the channel's own event loop; the returned future is not awaited, so
        // it may finish after ejectPlayer returns.
        channel.eventLoop().submit(() -> {
            channel.pipeline().remove("mythic_packet_handler");
            return null;
        });
    }

    @Override
    public void setPlayerPositionSilent(Player viewer, double x, double y, double z) {
        // Any failure is swallowed, and the caller gets no signal that nothing was sent.
        try {
            EntityPlayer sp = ((CraftPlayer) viewer).getHandle();
            sp.a_(x, y, z);
            sp.c.l();
        } catch (Throwable e) {
            // Ignored
        }
    }

    @Override
    public int spawnFakeCamera(Player viewer, double x, double y, double z, float yaw, float pitch, int teleportDuration) {
        try {
            EntityPlayer sp = ((CraftPlayer) viewer).getHandle();
            WorldServer level = ((WorldServer) sp.dO());
            // The result is cast to TextDisplay further down, so EntityTypes.bb must yield a text
            // display; a null entity returns -1 before any packet is sent.
            Entity nmsEntity = EntityTypes.bb.a(level);
            if (nmsEntity == null) return -1;

            nmsEntity.a_(x, y, z);
            nmsEntity.t(yaw);
            nmsEntity.u(pitch);
            // Teleport and interpolation durations are set to the same value with zero delay, so
            // later moves are spread over teleportDuration ticks on the client; empty text and a
            // background with alpha 0 leave nothing drawn.
            TextDisplay bukkit = (TextDisplay) nmsEntity.getBukkitEntity();
            bukkit.setTeleportDuration(teleportDuration);
            bukkit.setInterpolationDelay(0);
            bukkit.setInterpolationDuration(teleportDuration);
            bukkit.setBillboard(Display.Billboard.FIXED);
            bukkit.text(Component.empty());
            bukkit.setViewRange(1024F);
            bukkit.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));

            // The spawn packet goes only to this viewer's connection, so only this client is sent
            // the entity.
            sp.c.b(new PacketPlayOutSpawnEntity(nmsEntity.an(), nmsEntity.cz(),
                    x,
                    y,
                    z,
                    pitch,
                    yaw,
                    EntityTypes.bb,
                    0, Vec3D.b, 0.0)
            );

            // Sends the metadata packed from the entity so the display settings above reach the
            // client; skipped when there is nothing to send.
            List<DataWatcher.c<?>> dataValues = nmsEntity.ar().packAll();
            if (dataValues != null && !dataValues.isEmpty())
                sp.c.b(new PacketPlayOutEntityMetadata(nmsEntity.an(), dataValues));

            // removeFakeCamera makes the same call with null.
            sp.d(nmsEntity);
            // This id matches the one in the spawn packet; moveFakeCamera and removeFakeCamera
            // need it. Any exception returns -1 after printing the trace.
            return nmsEntity.an();
        } catch (Throwable t) {
            t.printStackTrace();
            return -1;
        }
    }

    @Override
    public void moveFakeCamera(Player viewer, int entityId, double x, double y, double z, float yaw, float pitch) {
        try {
            EntityPlayer sp = ((CraftPlayer) viewer).getHandle();
            // The server-side entity is only updated when L() returns something other than the
            // viewer whose id equals entityId; the packet below is sent either way.
            Entity cam = sp.L();
            if (cam != sp && cam.an() == entityId) {
                cam.a_(x, y, z);
                cam.t(yaw);
                cam.u(pitch);
            }

            // The teleport packet is built by writing fields into a buffer and decoding it with
            // the packet's codec, so the write order must match the order the codec reads.
            PacketDataSerializer buf = new PacketDataSerializer(Unpooled.buffer());
            buf.c(entityId); // Entity id
            buf.a(x); // x
            buf.a(y); // y
            buf.a(z); // z
            // Degrees become 1/256 turns in one byte: yaw 90 gives 90*256/360 = 64, and yaw 270
            // gives 192, which the byte cast turns into -64.
            buf.k((byte) (int) (yaw * 256.0F / 360.0F)); // Y rot
            buf.k((byte) (int) (pitch * 256.0F / 360.0F)); // X rot
            buf.a(false); // Is on ground
            sp.c.b(PacketPlayOutEntityTeleport.a.decode(buf));
        } catch (Throwable e) {
            // Ignored
        }
    }

    @Override
    public void removeFakeCamera(Player viewer, int entityId) {
        try {
            EntityPlayer sp = ((CraftPlayer) viewer).getHandle();
            // Undoes spawnFakeCamera: the d call gets null, then the id is destroyed on the
            // client; failures are ignored.
            sp.d(null);
            sp.c.b(new PacketPlayOutEntityDestroy(entityId));
        } catch (Throwable e) {
            // Ignored
        }
    }

    @Override
    public void enablePlayerActionEvent() {
        // The flag serves future injections, while the loop updates handlers already in pipelines,
        // looked up by the name injectPlayer used.
        this.doPlayerActionEvent = true;
        this.pipelines.values().forEach(
                pipeline -> ((VolatileChannelHandler) pipeline.get("mythic_packet_handler")).enablePlayerActionEvent()
        );
    }

    /**
     * Sends every packet, in the order given, to each online player in turn.
     */
    public void broadcast(Packet<?>... packets) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            PlayerConnection connection = ((CraftPlayer) player).getHandle().c;
            for (Packet<?> packet : packets)
                connection.b(packet);
        }
    }

    public void broadcast(Player player, Packet<?>... packets) {
        PlayerConnection connection = ((CraftPlayer) player).getHandle().c;
        for (Packet<?> packet : packets)
            connection.b(packet);
    }

    public void broadcastAroundAndSelf(Player wearer, Packet<?>... packets) {
        WorldServer level = ((CraftWorld) wearer.getWorld()).getHandle();
        // Looks up the wearer's entry by entity id in the world's tracker map; when there is none,
        // the packets go to every player in the wearer's world instead.
        PlayerChunkMap.EntityTracker trackedEntity = (PlayerChunkMap.EntityTracker) level.l().a.K.get(wearer.getEntityId());
        if (trackedEntity == null) {
            this.broadcast(wearer.getWorld(), packets);
            return;
        }
        // This method sends through the tracker's b, while broadcastAround uses its a; otherwise
        // the two match, fallback included.
        for (Packet<?> packet : packets)
            trackedEntity.b(packet);
    }

    public void broadcastAround(Player wearer, Packet<?>... packets) {
        WorldServer level = ((CraftWorld) wearer.getWorld()).getHandle();
        PlayerChunkMap.EntityTracker trackedEntity = (PlayerChunkMap.EntityTracker) level.l().a.K.get(wearer.getEntityId());
        if (trackedEntity == null) {
            this.broadcast(wearer.getWorld(), packets);
            return;
        }
        for (Packet<?> packet : packets)
            trackedEntity.a(packet);
    }

    public void broadcast(World world, Packet<?>... packets) {
        for (Player player : world.getPlayers()) {
            PlayerConnection connection = ((CraftPlayer) player).getHandle().c;
            for (Packet<?> packet : packets)
                connection.b(packet);
        }
    }

    /**
     * Wraps a fresh Unpooled heap buffer, which grows as data is written, just as moveFakeCamera
     * builds its own.
     */
    public static PacketDataSerializer createByteBuf() {
        return new PacketDataSerializer(Unpooled.buffer());
    }
}
