/*
 * Builds and sends the raw packets for an entity that exists for players only through packets.
 * Subclasses supply the spawn and metadata packets, and spawn bundles those for one player, adding
 * a mount packet when the entity rides something. The sendPacket overloads queue packet objects
 * through Schedulers.ensureAsync, either to one player or to each player flagged true in
 * trackedPlayers. Teleport, riding and metadata data are written field by field into
 * PacketDataSerializer buffers over fresh Unpooled buffers.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R2.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntity;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntityRenderer;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.network.protocol.game.PacketPlayOutEntityVelocity;
import net.minecraft.network.protocol.game.PacketPlayOutMount;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.network.syncher.DataWatcherSerializer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.craftbukkit.v1_20_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

public abstract class VirtualEntity<T extends PacketEntity<?>> extends PacketEntityRenderer<T> {

    public VirtualEntity(T  wrapper) {
        super(wrapper);
    }

    @Override
    public void spawn(AbstractPlayer target) {
        Player player = (Player) BukkitAdapter.adapt(target);

        PacketPlayOutSpawnEntity packetSpawn = createSpawnPacket();
        PacketPlayOutEntityMetadata packetData = createDataPacket(target, true);
        ClientboundBundlePacket bundle;

        // A mount of zero or less means no vehicle. Spawn goes first so the later packets name an
        // entity the client already has. Forcing the metadata keeps it non-null in the shown
        // subclasses, which matters because List.of rejects null elements.
        if (mount > 0) {
            PacketPlayOutMount packetMount = createMountPacket(mount);

            bundle = new ClientboundBundlePacket(List.of(packetSpawn, packetData, packetMount));
        } else {
            bundle = new ClientboundBundlePacket(List.of(packetSpawn, packetData));
        }

        Schedulers.ensureAsync(() -> ((CraftPlayer) player).getHandle().c.b(bundle));
    }

    @Override
    public void sendPacket(AbstractPlayer player, Object... packets) {
        Schedulers.ensureAsync(() -> {
            // Objects that are not Packet instances, including nulls, are skipped without error.
            for (Object object : packets) {
                if (object instanceof Packet<?> packet) {
                        ((CraftPlayer) player.getBukkitEntity()).getHandle().c.b(packet);
                }
            }
        });
    }

    @Override
    public void sendPacket(Object... packets) {
        Schedulers.ensureAsync(() -> {
            for (Object object : packets) {
                if (object instanceof Packet<?> packet) {
                    // Players mapped to false stay tracked but receive nothing, and each player
                    // gets the packets in argument order.
                    for (Map.Entry<AbstractPlayer, Boolean> entry : trackedPlayers.entrySet()) {
                        if (entry.getValue()) {
                            ((CraftPlayer) entry.getKey().getBukkitEntity()).getHandle().c.b(packet);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected abstract PacketPlayOutSpawnEntity createSpawnPacket();

    protected PacketPlayOutSpawnEntity createSpawnPacket(EntityTypes entityType) {
        // Position is read from the wrapper when the packet is built, and the other numeric
        // arguments are fixed zeros.
        AbstractLocation location = this.getWrapper().getLocation().get();

        return new PacketPlayOutSpawnEntity(
                this.getEntityId(),
                this.getUniqueId(),
                location.getX(),
                location.getY(),
                location.getZ(),
                0f,
                0f,
                entityType,
                0, Vec3D.b, 0d);
    }

    @Override
    protected abstract PacketPlayOutEntityMetadata createDataPacket(boolean force);

    @Override
    protected PacketPlayOutEntityMetadata createDataPacket(AbstractPlayer player, boolean force) {
        // The player is ignored, so every viewer gets the same metadata; VirtualTextDisplay
        // overrides this to resolve text per player.
        return this.createDataPacket(force);
    }

    @Override
    protected PacketPlayOutEntityDestroy createRemovePacket() {
        return new PacketPlayOutEntityDestroy(this.entityId);
    }

    @Override
    protected PacketPlayOutEntityVelocity createVelocityPacket(double x, double y, double z) {
        return new PacketPlayOutEntityVelocity(this.entityId, new Vec3D(x, y, z));
    }

    @Override
    protected PacketPlayOutEntityTeleport createTeleportPacket(double x, double y, double z, float yaw, float pitch) {
        PacketDataSerializer pos = new PacketDataSerializer(Unpooled.buffer());

        pos.c(this.entityId);
        pos.a(x);
        pos.a(y);
        pos.a(z);
        // Yaw in degrees is scaled to a byte: 90 gives 90/360*255 = 63.75, cast to 63, and 360
        // gives 255, which is -1 as a signed byte. A constant zero byte is written next.
        pos.k((byte) (int) (yaw / 360f * 255f));
        pos.k(0x00);
        pos.a(false);
        return new PacketPlayOutEntityTeleport(pos);
    }

    @Override
    protected PacketPlayOutMount createMountPacket(int vehicleId) {
        PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        // The vehicle id comes first, then a count of one, then this id, which makes this entity
        // the single passenger of vehicleId.
        mount.c(vehicleId);
        mount.c(1);
        mount.c(this.entityId);
        return new PacketPlayOutMount(mount);
    }

    @Override
    protected PacketPlayOutMount createPassengerPacket(int passengerId) {
        PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        // This is the reverse of createMountPacket: this entity is the vehicle and passengerId is
        // its one passenger.
        mount.c(this.entityId);
        mount.c(1);
        mount.c(passengerId);
        return new PacketPlayOutMount(mount);
    }

    protected PacketPlayOutMount createPassengerPacket(Set<Entity> passengers) {
        PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        mount.c(this.entityId);
        // The count comes before the ids and must match how many follow; an empty set writes zero
        // and no ids.
        mount.c(passengers.size());
        for (Entity ent : passengers) {
            mount.c(ent.ah());
        }

        return new PacketPlayOutMount(mount);
    }

    public static <T> void writeData(PacketDataSerializer byteBuf, int id, DataWatcherSerializer<T> serializer, T val) {
        // Each entry is the index, then the serializer's registry id, then the value in the
        // serializer's own format. The shared type parameter means a serializer and value that
        // don't match fail to compile.
        int serializedId = DataWatcherRegistry.b(serializer);

        byteBuf.k(id);
        byteBuf.c(serializedId);

        serializer.a(byteBuf, val);
    }
}
