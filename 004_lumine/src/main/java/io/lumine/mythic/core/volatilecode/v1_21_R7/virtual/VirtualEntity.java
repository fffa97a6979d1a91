/*
 * Serves as the shared base for packet-only entities on this server version. Subclasses supply the
 * entity type and the metadata, and this class builds the generic spawn, destroy, motion and mount
 * packets around the inherited entity id. A spawn is the spawn packet followed by a forced
 * metadata packet. Metadata entries are collected into a list through writeData, and that list
 * becomes one metadata packet. sendPacket forwards only objects that are game packets, and
 * bundlePackets groups a collection of packets into one bundle.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.virtual;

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
import net.minecraft.network.protocol.game.PacketListenerPlayOut;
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

import org.bukkit.craftbukkit.v1_21_R7.entity.CraftPlayer;
import org.jetbrains.annotations.NotNull;
import org.joml.Vector3dc;

/**
 * The type parameter ties each renderer to its wrapper type, which supplies the location and the
 * properties read when packets are built.
 */
public abstract class VirtualEntity<T extends PacketEntity<?>> extends PacketEntityRenderer<T> {

    /**
     * Create a new entity instance
     *
     * @param wrapper Entity wrapper
     */
    public VirtualEntity(T wrapper) {
        super(wrapper);
    }

    @Override
    public Collection<Object> getSpawnPackets(AbstractPlayer target) {
        // Spawn comes first in the list so that the entity id exists on the client before its
        // metadata arrives.
        PacketPlayOutSpawnEntity packetSpawn = createSpawnPacket(); // Spawn Entity
        PacketPlayOutEntityMetadata packetData = createDataPacket(target, true); // Send all metadata
        return Lists.newArrayList(
                packetSpawn, packetData
        );
    }

    @Override
    public void sendPacket(AbstractPlayer player, @NotNull Object object) {
        // Objects that are not game packets are dropped without error.
        if (object instanceof Packet) {
            Packet<?> packet = (Packet<?>) object;
            ((CraftPlayer) player.getBukkitEntity()).getHandle().g.b(packet);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ClientboundBundlePacket bundlePackets(Object packets) {
        // The argument must be a Collection of play packets; any other type fails the cast at
        // runtime.
        return new ClientboundBundlePacket((Collection<Packet<? super PacketListenerPlayOut>>) packets);
    }

    protected abstract PacketPlayOutSpawnEntity createSpawnPacket();

    @SuppressWarnings({"null", "unchecked"})
    protected PacketPlayOutSpawnEntity createSpawnPacket(EntityTypes<?> entityType) {
        // Spawns at the wrapper's current location with pitch, yaw, data and head yaw all set to
        // 0.
        Vector3dc location = getWrapper().getLocation().get();
        return new PacketPlayOutSpawnEntity(getEntityId(), getUniqueId(), location.x(), location.y(), location.z(),
                0, 0, (EntityTypes<? extends Entity>) entityType, 0, Vec3D.c_2, 0);
    }

    protected abstract PacketPlayOutEntityMetadata createDataPacket(boolean force);

    @Override
    protected PacketPlayOutEntityMetadata createDataPacket(AbstractPlayer player, boolean force) {
        // The player is ignored, so every viewer receives the same metadata.
        return createDataPacket(force);
    }

    @Override
    protected PacketPlayOutEntityDestroy createRemovePacket() {
        return new PacketPlayOutEntityDestroy(entityId);
    }

    // -- Motion Packets

    @Override
    protected PacketPlayOutEntityVelocity createVelocityPacket(double x, double y, double z) {
        return new PacketPlayOutEntityVelocity(entityId, new Vec3D(x, y, z));
    }

    @Override
    protected PacketPlayOutEntityTeleport createTeleportPacket(double x, double y, double z, float yaw, float pitch) {
        // An empty Relative set makes the position and angles absolute, and the packet carries a
        // zero velocity.
        Set<Relative> set = new HashSet<>();
        Vec3D vel = new Vec3D(0, 0, 0);
        PositionMoveRotation positionMoveRotation = new PositionMoveRotation(new Vec3D(x, y, z), vel, yaw, pitch);
        return new PacketPlayOutEntityTeleport(entityId, positionMoveRotation, set, false);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected PacketPlayOutEntity createRelativePosPacket(double deltaX, double deltaY, double deltaZ) {
        return new PacketPlayOutEntity.PacketPlayOutRelEntityMove(entityId, encodePos(deltaX), encodePos(deltaY),
                encodePos(deltaZ), false);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected PacketPlayOutEntity createRelativeRotPacket(float yaw, float pitch) {
        // Only yaw is encoded; the pitch byte is always 0, whatever pitch is passed.
        return new PacketPlayOutEntity.PacketPlayOutEntityLook(entityId, encodeRot(yaw), (byte) 0, false);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected PacketPlayOutEntity createRelativePosRotPacket(double deltaX, double deltaY, double deltaZ, float yaw,
                                                             float pitch) {
        return new PacketPlayOutEntity.PacketPlayOutRelEntityMoveLook(entityId, encodePos(deltaX), encodePos(deltaY),
                encodePos(deltaZ), encodeRot(yaw), (byte) 0, false);
    }

    // -- Passenger Packets

    @Override
    protected PacketPlayOutMount createMountPacket(int vehicleId) {
        // The packet is assembled by writing into a fresh buffer and decoding it with the packet's
        // codec: vehicleId first, then a count of 1, then this entity's id, so this entity is
        // listed as the single passenger of vehicleId.
        PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        mount.c(vehicleId);
        mount.c(1);
        mount.c(entityId);
        return PacketPlayOutMount.a.decode(mount);
    }

    @Override
    protected PacketPlayOutMount createPassengerPacket(int passengerId) {
        // Uses the same layout with the roles swapped: this entity is the vehicle and passengerId
        // is its only passenger.
        PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        mount.c(entityId);
        mount.c(1);
        mount.c(passengerId);
        return PacketPlayOutMount.a.decode(mount);
    }

    protected PacketPlayOutMount createPassengerPacket(Set<Entity> passengers) {
        PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        mount.c(entityId);
        // The set's size is written as the count, followed by the aA() value of each entity; an
        // empty set gives a count of 0 with no entries.
        mount.c(passengers.size());
        for (Entity ent : passengers) {
            mount.c(ent.aA());
        }
        return PacketPlayOutMount.a.decode(mount);
    }

    // -- Data serialization Utils

    public static <T> void writeData(List<DataWatcher.c<?>> packetData, int id, DataWatcherSerializer<T> serializer, T val) {
        // Entries keep insertion order; id selects the metadata index, and the serializer's type
        // must match val.
        DataWatcher.c<T> data = new DataWatcher.c<>(id, serializer, val);
        packetData.add(data);
    }
}
