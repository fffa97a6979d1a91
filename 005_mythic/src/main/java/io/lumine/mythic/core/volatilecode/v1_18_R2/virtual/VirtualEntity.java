/*
 * Keeps a server-side NMS entity as a template and mirrors it to a set of players purely through
 * packets, tracking for each player whether it is currently shown. Subclasses build the entity and
 * call setNMSEntity. spawn(Collection) registers viewers as not shown, and updateRenderedPlayers
 * then spawns or destroys for each one by horizontal distance. update moves the entity and
 * teleports it for the tracked players, and destroy removes it for one viewer or for all. Packets
 * are built on the calling thread and handed to the Schedulers helper for sending.
 */
package io.lumine.mythic.core.volatilecode.v1_18_R2.virtual;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntity;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.netty.buffer.Unpooled;

import java.util.Collection;
import java.util.Map;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.world.entity.Entity;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_18_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class VirtualEntity implements PacketEntity {
    private Entity nmsEntity;
    private int entityId;
    /**
     * Squared render distance in square blocks; it is 25000 until setNMSEntity replaces it using
     * the server view distance.
     */
    private double renderDistanceSq;

    /**
     * Maps each viewer to whether the entity has been spawned for it. It is a concurrent map, and
     * update reads its keys inside scheduled tasks.
     */
    protected Map<AbstractPlayer, Boolean> players;
    /**
     * Set true at construction and cleared by the first update, so only that first update sends a
     * metadata packet along with the teleport.
     */
    protected boolean sendData;

    public VirtualEntity() {
        this.renderDistanceSq = 25000.0D;
        this.sendData = true;
        this.players = Maps.newConcurrentMap();
    }

    /**
     * Each subclass constructor calls this before anything is sent, since entityId and
     * getNmsEntity feed every packet. A view distance of 10 chunks gives (10 × 16)² = 25600 square
     * blocks.
     */
    public void setNMSEntity(Entity entity) {
        this.nmsEntity = entity;
        this.entityId = entity.ae();
        this.renderDistanceSq = Math.pow((Bukkit.getViewDistance() * 16), 2.0D);
    }

    /**
     * Adds each player as not yet shown, overwriting any flag already stored, then lets
     * updateRenderedPlayers decide who is in range and receives a spawn.
     */
    @Override
    public void spawn(Collection<AbstractPlayer> players) {
        for (AbstractPlayer player : players) {
            this.players.put(player, false);
        }

        updateRenderedPlayers();
    }

    @Override
    public void spawn(AbstractPlayer target) {
        Player player = BukkitAdapter.adapt(target);
        PacketPlayOutSpawnEntity spawnItem = new PacketPlayOutSpawnEntity(getNmsEntity());
        PacketPlayOutEntityMetadata data = new PacketPlayOutEntityMetadata(getNmsEntity().ae(), getNmsEntity().ai(), true);
        Schedulers.ensureAsync(() -> {
            ((CraftPlayer) player).getHandle().b.a(spawnItem); // Spawn
            ((CraftPlayer) player).getHandle().b.a(data); // Metadata
        });
    }

    /**
     * The entity is moved with the location's yaw but a pitch of 0, and createTeleportPacket also
     * writes pitch 0, so the location's pitch is not sent. The teleport goes to every key in the
     * map, whatever its shown flag.
     */
    public void update(AbstractLocation location) {
        Entity nmsEntity = getNmsEntity();
        getNmsEntity().a(location.getX(), location.getY(), location.getZ(), location.getYaw(), 0.0f); // Update the actual entity
        Schedulers.ensureAsync(() -> {

            PacketPlayOutEntityMetadata packetData = null;

            if (sendData) {
                packetData = new PacketPlayOutEntityMetadata(nmsEntity.ae(), nmsEntity.ai(), true);
                this.sendData = false;
            }

            PacketPlayOutEntityTeleport packetTeleport = createTeleportPacket(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());


            for (AbstractPlayer player : players.keySet()) {
                if (packetData != null) ((CraftPlayer) player.getBukkitEntity()).getHandle().b.a(packetData);
                ((CraftPlayer) player.getBukkitEntity()).getHandle().b.a(packetTeleport);
            }

        });
    }

    /**
     * The viewer stays in the map marked not shown, so a later updateRenderedPlayers can spawn it
     * again once it is back in range.
     */
    public void destroy(AbstractPlayer target) {

        Player player = BukkitAdapter.adapt(target);
        this.players.put(target, false);
        PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(new int[]{getNmsEntity().ae()});

        Schedulers.ensureAsync(() -> {
            ((CraftPlayer) player).getHandle().b.a(destroyPacket);
        });
    }

    /**
     * One destroy packet is shared by all viewers, each sent in its own task. The map is cleared
     * at once, so later updates and updateRenderedPlayers reach nobody until spawn(Collection)
     * adds players again.
     */
    public void destroy() {

        PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(new int[]{getNmsEntity().ae()});

        for (AbstractPlayer player : players.keySet()) {
            Schedulers.ensureAsync(() -> {
                ((CraftPlayer) player.getBukkitEntity()).getHandle().b.a(destroyPacket);
            });
        }

        players.clear();
    }

    public void updateRenderedPlayers() {

        // A flag changes only when the viewer crosses the limit. A shown viewer beyond it gets a
        // destroy and false, a hidden viewer within it gets a spawn and true, and everyone else
        // keeps their value.
        players.replaceAll((player, value) -> {

            // Only X and Z are used, so height never hides the entity. For example, a player 100
            // blocks east and 120 blocks south gives 10000 + 14400 = 24400, which is inside a
            // 25600 limit.
            double distanceSq = Math.pow(player.getLocation().getX() - nmsEntity.dc(), 2) + Math.pow(player.getLocation().getZ() - nmsEntity.di(), 2);

            // Was visible
            if (value) {
                if (distanceSq > renderDistanceSq) {
                    destroy(player);
                    return false;
                }
                // It wasn't visible
            } else {
                if (distanceSq <= renderDistanceSq) {
                    spawn(player);
                    return true;
                }
            }
            return value;
        });
    }

    /**
     * Serialises the teleport fields by hand into a fresh buffer (id, x, y, z, yaw byte, pitch
     * byte, on-ground flag) and builds the packet from that buffer.
     */
    protected PacketPlayOutEntityTeleport createTeleportPacket(double x, double y, double z, float yaw, float pitch) {

        PacketDataSerializer pos = new PacketDataSerializer(Unpooled.buffer());
        pos.d(entityId); // Entity ID
        pos.writeDouble(x);
        pos.writeDouble(y);
        pos.writeDouble(z);
        // Yaw in degrees is scaled into one byte: 90° becomes 90 / 360 × 255 = 63.75, truncated to
        // 63.
        pos.writeByte((byte) (int) (yaw / 360.0F * 255)); // Yaw
        pos.writeByte(0); // Pitch
        pos.writeBoolean(false); // On ground
        return new PacketPlayOutEntityTeleport(pos);
    }

    public Entity getNmsEntity() {
        return this.nmsEntity;
    }

    public int getEntityId() {
        return this.entityId;
    }
}
