/*
 * Shows an entity that exists only in packets sent to chosen players and is never added to the
 * world. A subclass builds the entity object and passes it to setNMSEntity, which records its id
 * and the render range. Players are then added through spawn(Collection). updateRenderedPlayers
 * spawns or destroys the entity for each player by horizontal distance. update and destroy send to
 * every player in the map. Packets are built on the calling thread and sent from async tasks.
 */
package io.lumine.mythic.core.volatilecode.v1_16_R3.virtual;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntity;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.netty.buffer.Unpooled;

import java.util.Collection;
import java.util.Map;

import net.minecraft.server.v1_16_R3.Entity;
import net.minecraft.server.v1_16_R3.PacketDataSerializer;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityTeleport;
import net.minecraft.server.v1_16_R3.PacketPlayOutSpawnEntity;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class VirtualEntity implements PacketEntity {

    private Entity nmsEntity;
    private int entityId;
    /**
     * Squared block distance; setNMSEntity replaces it, so this value holds only until an entity
     * is set.
     */
    private double renderDistanceSq = 25000D;
    /**
     * The key is a tracked player and the value says whether the entity is currently spawned for
     * them. Async sending tasks iterate the keys while the calling thread changes the map, so a
     * concurrent map is used.
     */
    protected Map<AbstractPlayer, Boolean> players;
    protected boolean sendData = true;

    public VirtualEntity() {
        this.players = Maps.newConcurrentMap();
    }

    public void setNMSEntity(Entity entity) {
        this.nmsEntity = entity;
        this.entityId = entity.getId();
        // View distance is in chunks of 16 blocks, and the range is squared to match
        // updateRenderedPlayers; a view distance of 10 gives 160 blocks, stored as 25600.
        this.renderDistanceSq = Math.pow(Bukkit.getViewDistance() * 16, 2);
    }

    @Override
    public void spawn(AbstractPlayer target) {
        Player player = (Player) BukkitAdapter.adapt(target);

        // Yaw and pitch are reset to zero before the spawn packet is built, so the entity always
        // appears facing one fixed way.
        getNmsEntity().setPositionRotation(getNmsEntity().locX(), getNmsEntity().locY(), getNmsEntity().locZ(), 0, 0);

        PacketPlayOutSpawnEntity spawnItem = new PacketPlayOutSpawnEntity(getNmsEntity());
        PacketPlayOutEntityMetadata data = new PacketPlayOutEntityMetadata(getNmsEntity().getId(), this.nmsEntity.getDataWatcher(), true);

        Schedulers.async().run(() -> {
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(spawnItem);
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(data);
        });
    }

    @Override
    public void spawn(Collection<AbstractPlayer> players) {
        for (AbstractPlayer player : players) {
            // Every given player starts as not shown, even one already tracked, so the following
            // call spawns the entity again for all of them in range.
            this.players.put(player, false);
        }
        this.updateRenderedPlayers();
    }

    @Override
    public void update(AbstractLocation location) {
        Entity nmsEntity = this.getNmsEntity();

        nmsEntity.setPositionRotation(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());

        PacketPlayOutEntityMetadata packetData = new PacketPlayOutEntityMetadata(nmsEntity.getId(), nmsEntity.getDataWatcher(), true);
        PacketPlayOutEntityTeleport packetTeleport = new PacketPlayOutEntityTeleport(nmsEntity);

        Schedulers.async().run(() -> {
            for (AbstractPlayer player : this.players.keySet()) {
                ((CraftPlayer) player.getBukkitEntity()).getHandle().playerConnection.sendPacket(packetData);
                ((CraftPlayer) player.getBukkitEntity()).getHandle().playerConnection.sendPacket(packetTeleport);
            }
        });
    }

    @Override
    public void destroy(AbstractPlayer target) {

        Player player = (Player) BukkitAdapter.adapt(target);

        // Removing the player here is why updateRenderedPlayers has to put the player back to keep
        // them tracked.
        this.players.remove(target);

        PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(new int[]{this.getNmsEntity().getId()});
        Schedulers.async().run(() -> ((CraftPlayer) player).getHandle().playerConnection.sendPacket(destroyPacket));
    }

    @Override
    public void destroy() {
        PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(new int[]{this.getNmsEntity().getId()});
        for (AbstractPlayer player : this.players.keySet()) {
            // Runs one async task per player, each sending the same destroy packet; the map is
            // cleared straight after, so later updates reach nobody.
            Schedulers.async().run(() -> ((CraftPlayer) player.getBukkitEntity()).getHandle().playerConnection.sendPacket(destroyPacket));
        }
        this.players.clear();
    }

    @Override
    public void updateRenderedPlayers() {
        this.players.replaceAll((abstractPlayer, aBoolean) -> {
            // Only X and Z count, so height never affects visibility. With a range of 25600, a
            // player 150 blocks away (22500) is spawned, and one 170 blocks away (28900) is
            // hidden.
            double d = Math.pow(abstractPlayer.getLocation().getX() - this.nmsEntity.locX(), 2) +
                    Math.pow(abstractPlayer.getLocation().getZ() - this.nmsEntity.locZ(), 2);

            if (aBoolean) {
                if (d > this.renderDistanceSq) {
                    this.destroy(abstractPlayer);
                    // Out of range only hides the entity; the player stays tracked.
                    this.players.put(abstractPlayer, false);
                    return false;
                }
            } else {
                if (d <= this.renderDistanceSq) {
                    this.spawn(abstractPlayer);
                    return true;
                }
            }
            return aBoolean;
        });
    }

    protected PacketPlayOutEntityTeleport createTeleportPacket(double x, double y, double z, float yaw, float pitch) {
        PacketDataSerializer pos = new PacketDataSerializer(Unpooled.buffer());
        pos.writeInt(this.entityId);
        pos.writeDouble(x);
        pos.writeDouble(y);
        pos.writeDouble(z);
        // Yaw in degrees is scaled by 255/360 into one byte, so 90 gives 63. Pitch is written as
        // zero and the on-ground flag as false.
        pos.writeByte((byte) (int) (yaw / 360F * 255F));
        pos.writeByte(0);
        pos.writeBoolean(false);
        PacketPlayOutEntityTeleport packet = new PacketPlayOutEntityTeleport(this.nmsEntity);
        try {
            // The packet is first built from nmsEntity and then handed the buffer. Any exception
            // is printed, and the packet is still returned.
            packet.a(pos);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return packet;
    }

    public Entity getNmsEntity() {
        return nmsEntity;
    }

    @Override
    public int getEntityId() {
        return entityId;
    }
}
