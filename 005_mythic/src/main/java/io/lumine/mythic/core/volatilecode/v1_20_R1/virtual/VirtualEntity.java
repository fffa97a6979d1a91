/*
 * Tracks one packet-only entity and which players currently see it. It spawns the entity for a
 * player who comes within render distance and destroys it for one who leaves. Subclasses build the
 * server-side entity and pass it to setNMSEntity, which must run before any other method because
 * ids and positions are read from it. The players map uses true to mean currently rendered;
 * subclasses share it and async send tasks read it, so it is a concurrent map. update moves the
 * entity and broadcasts a teleport and any pending metadata, while addPassenger and setMounted
 * stop passengers from sending teleports.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.virtual;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntity;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.netty.buffer.Unpooled;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.network.protocol.game.PacketPlayOutMount;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.world.entity.Entity;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class VirtualEntity implements PacketEntity {

    private Entity nmsEntity;
    private int entityId;
    private double renderDistanceSq = 25_000.; // squared horizontal distance

    /**
     * Set when another entity takes this one as a passenger; update then skips the teleport
     * packet.
     */
    protected boolean mounted = false;
    /**
     * Raised by subclasses when metadata has changed; the next update consumes and resets it.
     */
    protected boolean sendData = false;
    protected Map<AbstractPlayer, Boolean> players;

    public VirtualEntity() {
        players = Maps.newConcurrentMap();
    }

    public void setNMSEntity(Entity entity) {
        nmsEntity = entity;
        // The cached id is what the teleport and mount packet builders write.
        entityId = entity.af();

        // Replaces the default with the server view distance in blocks, squared: 10 chunks gives
        // (10 × 16)² = 25,600, a 160-block radius.
        renderDistanceSq = Math.pow(Bukkit.getViewDistance() * 16, 2);
    }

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

        // The position is rewritten with the stored yaw and zero pitch before the spawn packet is
        // built, so the packet carries that rotation.
        this.getNmsEntity().a(getNmsEntity().dn(), getNmsEntity().dp(), getNmsEntity().dt(), getNmsEntity().getBukkitYaw(), 0.0F);
        PacketPlayOutSpawnEntity spawnItem = new PacketPlayOutSpawnEntity(getNmsEntity());

        PacketPlayOutEntityMetadata data = new PacketPlayOutEntityMetadata(getNmsEntity().af(), getNmsEntity().aj().c());

        // ensureAsync only moves delivery; the spawn packet is sent before the metadata packet.
        Schedulers.ensureAsync(() -> {
            ((CraftPlayer) player).getHandle().c.a(spawnItem);
            ((CraftPlayer) player).getHandle().c.a(data);
        });
    }

    @Override
    public void update(AbstractLocation location) {

        Entity nmsEntity = this.getNmsEntity();
        // The entity's own position is updated even when mounted, so later spawn packets use it
        // although no teleport goes out. Pitch is stored as zero.
        this.getNmsEntity().a(location.getX(), location.getY(), location.getZ(), location.getYaw(), 0.0F);

        PacketPlayOutEntityTeleport packetTeleport = null;
        PacketPlayOutEntityMetadata packetData = null;
        // Metadata goes out once per change: building the packet clears the flag, so later updates
        // without a new change send only the teleport.
        if (sendData) {
            packetData = new PacketPlayOutEntityMetadata(nmsEntity.af(), nmsEntity.aj().c());
            sendData = false;
        }
        if (!mounted) { // If mounted, don't tp
            packetTeleport = createTeleportPacket(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        }

        // Either packet may be null; sendPacket skips null entries.
        sendPacket(packetData, packetTeleport);
    }

    @Override
    public void destroy(AbstractPlayer target) {
        Player player = BukkitAdapter.adapt(target);
        players.put(target, false); // Just set if isn't already a member ¯\_(ツ)_/¯

        PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(new int[]{this.getNmsEntity().af()});

        Schedulers.ensureAsync(() -> {
            ((CraftPlayer) player).getHandle().c.a(destroyPacket);
        });
    }

    @Override
    public void destroy() {
        // Sent on the calling thread to every tracked player, whatever their rendered flag. The
        // map is then emptied, so later updates reach no one.
        PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(new int[]{this.getNmsEntity().af()});

        for (AbstractPlayer player : players.keySet()) {
            ((CraftPlayer) player.getBukkitEntity()).getHandle().c.a(destroyPacket);
        }

        players.clear();
    }

    protected void sendPacket(Packet<?>... packets) {
        Schedulers.ensureAsync(() -> {
            // Each task sends to every key in players, rendered or not. It reads the map when the
            // task runs, not when sendPacket was called.
            for (Packet<?> packet : packets) {
                if (packet != null) {
                    for (AbstractPlayer player : players.keySet())
                        ((CraftPlayer) player.getBukkitEntity()).getHandle().c.a(packet);
                }
            }
        });
    }

    @Override
    public void updateRenderedPlayers() {

        // For each player, the squared horizontal distance to the entity is compared with
        // renderDistanceSq, and the flag flips only when that limit is crossed. Y is ignored.
        // Example: a hidden player 100 blocks east and 120 north is at 10,000 + 14,400 = 24,400,
        // within 25,600, so they are spawned and marked true.
        players.replaceAll((p, v) -> {
            double d = Math.pow(p.getLocation().getX() - nmsEntity.dn(), 2) + Math.pow(p.getLocation().getZ() - nmsEntity.dt(), 2);
            if (v) {
                if (d > renderDistanceSq) {
                    destroy(p);
                    return false;
                }
            } else {
                if (d <= renderDistanceSq) {
                    spawn(p);
                    return true;
                }
            }
            return v;
        });
    }

    @Override
    public void addPassenger(PacketEntity entity) {
        // This entity is the vehicle. Marking the passenger as mounted stops its own update() from
        // sending teleports.
        PacketPlayOutMount packet = createPassengerPacket(entity.getEntityId());
        entity.setMounted(true);

        sendPacket(packet);
    }

    //
    // NMS Helper Functions
    //

    protected PacketPlayOutEntityTeleport createTeleportPacket(double x, double y, double z, float yaw, float pitch) {

        PacketDataSerializer pos = new PacketDataSerializer(Unpooled.buffer());
        // Writes the fields in the order the packet's buffer constructor reads them: id, x, y, z,
        // yaw byte, pitch byte, then a false boolean. Reordering them breaks decoding.
        pos.d(entityId);
        pos.writeDouble(x);
        pos.writeDouble(y);
        pos.writeDouble(z);
        // Yaw is scaled from degrees by 255/360. For 90° this gives 63.75, truncated to 63. For
        // 270° it gives 191, stored as byte -65 with the same bits. The pitch argument is not
        // used; a zero byte is written instead.
        pos.writeByte((byte) (yaw / 360 * 255));
        pos.writeByte(0);
        pos.writeBoolean(false);

        return new PacketPlayOutEntityTeleport(pos);
    }

    public PacketPlayOutMount createPassengerPacket(int passengerId) {
        PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        mount.d(entityId);
        // The passenger count, always one here, is followed by that single id.
        mount.d(1);
        mount.d(passengerId);

        return new PacketPlayOutMount(mount);
    }

    public PacketPlayOutMount createPassengerPacket(Set<Entity> passengers) {
        PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        mount.d(entityId);
        // The count is written first, then one id per entity in the set's iteration order. An
        // empty set writes a count of zero and no ids.
        mount.d(passengers.size());

        for (Entity ent : passengers) {
            mount.d(ent.af());
        }

        return new PacketPlayOutMount(mount);
    }

    //
    // Getters/Setters
    //

    public Entity getNmsEntity() {
        return nmsEntity;
    }

    @Override
    public int getEntityId() {
        return entityId;
    }

    @Override
    public void setMounted(boolean mounted) {
        this.mounted = mounted;
    }

}
