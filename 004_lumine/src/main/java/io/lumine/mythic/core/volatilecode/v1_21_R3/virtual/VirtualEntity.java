/*
 * Turns a packet-only entity wrapper into raw server packets for one game version. Subclasses
 * supply the entity type through createSpawnPacket() and their metadata through
 * createDataPacket(boolean). This class builds the remove, velocity, teleport, relative move,
 * rotation and mount packets around the shared entityId. Finished packets go to a player's handle
 * through f.b. getSpawnPackets pairs a spawn with a forced metadata packet, so a new viewer
 * receives the full built state instead of waiting for changes.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3.virtual;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntity;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntityRenderer;
import io.netty.buffer.Unpooled;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.PacketPlayOutEntity;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.network.protocol.game.PacketPlayOutEntityVelocity;
import net.minecraft.network.protocol.game.PacketPlayOutMount;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherSerializer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.craftbukkit.v1_21_R3.entity.CraftPlayer;
import org.jetbrains.annotations.NotNull;
import org.joml.Vector3dc;

public abstract class VirtualEntity<T extends PacketEntity<?>> extends PacketEntityRenderer<T> {

    public VirtualEntity(T wrapper) {
        super(wrapper);
    }

    /**
     * The spawn packet comes first so the metadata that follows has an entity to apply to. force
     * is true, so the subclass builds its forced packet even when nothing on the wrapper is dirty.
     */
    @Override
    public Collection<Object> getSpawnPackets(AbstractPlayer target) {
        PacketPlayOutSpawnEntity packetSpawn = createSpawnPacket();
        PacketPlayOutEntityMetadata packetData = createDataPacket(target, true);
        return Lists.newArrayList(packetSpawn, packetData);
    }

    @Override
    public void sendPacket(AbstractPlayer player, @NotNull Object object) {
        // Anything that is not a Packet is ignored without error.
        if (object instanceof Packet<?> packet) {
            ((CraftPlayer) player.getBukkitEntity()).getHandle().f.b(packet);
        }
    }

    @Override
    protected ClientboundBundlePacket bundlePackets(Object packets) {
        // The raw cast means packets must be a Collection of packets; any other object fails here
        // with a ClassCastException.
        return new ClientboundBundlePacket((Collection) packets);
    }

    @Override
    protected abstract PacketPlayOutSpawnEntity createSpawnPacket();

    /**
     * Shared spawn builder for subclasses. The position comes from the wrapper's current location,
     * while the two angle arguments, the int data argument, the velocity and the final value are
     * all zero. Example: a wrapper at (10.5, 64, -3) spawns there with no motion.
     */
    protected PacketPlayOutSpawnEntity createSpawnPacket(EntityTypes entityType) {
        Vector3dc location = getWrapper().getLocation().get();
        return new PacketPlayOutSpawnEntity(
                getEntityId(),
                getUniqueId(),
                location.x(), location.y(), location.z(),
                0, 0,
                entityType,
                0,
                new Vec3D(0, 0, 0),
                0
        );
    }

    @Override
    protected abstract PacketPlayOutEntityMetadata createDataPacket(boolean force);

    /**
     * The viewer is ignored here, so every player gets the same metadata unless a subclass
     * overrides this to build it per viewer.
     */
    @Override
    protected PacketPlayOutEntityMetadata createDataPacket(AbstractPlayer player, boolean force) {
        return createDataPacket(force);
    }

    @Override
    protected PacketPlayOutEntityDestroy createRemovePacket() {
        return new PacketPlayOutEntityDestroy(entityId);
    }

    @Override
    protected PacketPlayOutEntityVelocity createVelocityPacket(double x, double y, double z) {
        return new PacketPlayOutEntityVelocity(entityId, new Vec3D(x, y, z));
    }

    @Override
    protected PacketPlayOutEntityTeleport createTeleportPacket(double x, double y, double z, float yaw, float pitch) {
        // An empty Relative set and a zero delta make this an absolute move to (x, y, z) with the
        // given yaw and pitch and no carried motion.
        Set<Relative> set = new HashSet<>();
        Vec3D delta = new Vec3D(0, 0, 0);
        PositionMoveRotation positionMoveRotation = new PositionMoveRotation(new Vec3D(x, y, z), delta, yaw, pitch);
        return new PacketPlayOutEntityTeleport(entityId, positionMoveRotation, set, false);
    }

    @Override
    protected PacketPlayOutEntity createRelativePosPacket(double deltaX, double deltaY, double deltaZ) {
        return new PacketPlayOutEntity.PacketPlayOutRelEntityMove(entityId, encodePos(deltaX), encodePos(deltaY), encodePos(deltaZ), false);
    }

    @Override
    protected PacketPlayOutEntity createRelativeRotPacket(float yaw, float pitch) {
        return new PacketPlayOutEntity.PacketPlayOutEntityLook(entityId, encodeRot(yaw), (byte) 0, false);
    }

    @Override
    protected PacketPlayOutEntity createRelativePosRotPacket(double deltaX, double deltaY, double deltaZ, float yaw, float pitch) {
        return new PacketPlayOutEntity.PacketPlayOutRelEntityMoveLook(entityId, encodePos(deltaX), encodePos(deltaY), encodePos(deltaZ), encodeRot(yaw), (byte) 0, false);
    }

    @Override
    protected PacketPlayOutMount createMountPacket(int vehicleId) {
        // The mount packet is built by writing fields into a fresh buffer in wire order and
        // decoding it through PacketPlayOutMount.a. Here vehicleId carries this entity as its
        // single passenger. Changing the write order or the count would make the decode read the
        // wrong fields.
        PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        mount.c(vehicleId); // vehicle id
        mount.c(1); // passengers length
        mount.c(entityId); // passenger id
        return PacketPlayOutMount.a.decode(mount);
    }

    @Override
    protected PacketPlayOutMount createPassengerPacket(int passengerId) {
        PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        // This uses the same layout with the roles swapped: this entity is the vehicle and
        // passengerId is its one passenger.
        mount.c(entityId); // vehicle id
        mount.c(1); // passengers length
        mount.c(passengerId); // passenger id
        return PacketPlayOutMount.a.decode(mount);
    }

    protected PacketPlayOutMount createPassengerPacket(Set<Entity> passengers) {
        PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        mount.c(entityId); // vehicle id
        // The count must equal the number of ids written next. Ids follow the set's iteration
        // order, and an empty set yields a packet that lists no passengers.
        mount.c(passengers.size()); // passengers length
        for(Entity ent : passengers) {
            mount.c(ent.ar());
        }
        return PacketPlayOutMount.a.decode(mount);
    }

    /**
     * Appends one metadata entry at index id. The shared T ties the serializer to the value's
     * type, so a mismatched pair does not compile.
     */
    public static <T> void writeData(List<DataWatcher.c<?>> packetData, int id, DataWatcherSerializer<T> serializer, T val) {
        DataWatcher.c<T> data = new DataWatcher.c<>(id, serializer, val);
        packetData.add(data);
    }
}
