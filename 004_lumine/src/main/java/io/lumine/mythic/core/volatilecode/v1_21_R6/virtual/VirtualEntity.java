/*
 * Base renderer that turns a PacketEntity wrapper's state into server packets for entities that
 * exist only on the client. Subclasses supply the type-specific spawn packet and metadata packet.
 * This class supplies the default spawn sequence, per-player sending, bundling, and the removal,
 * velocity, teleport, relative move and rotation, and mount packets, all keyed by the inherited
 * entityId. The static writeData is how every subclass appends its metadata entries.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.virtual;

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

import org.bukkit.craftbukkit.v1_21_R6.entity.CraftPlayer;
import org.jetbrains.annotations.NotNull;
import org.joml.Vector3dc;

public abstract class VirtualEntity<T extends PacketEntity<?>> extends PacketEntityRenderer<T> {

    public VirtualEntity(T wrapper) {
        super(wrapper);
    }

    @Override
    public Collection<Object> getSpawnPackets(AbstractPlayer target) {
        // The spawn packet comes first so the client knows the entity id before the forced
        // metadata packet, which carries every tracked value at least once.
        PacketPlayOutSpawnEntity packetSpawn = createSpawnPacket();
        PacketPlayOutEntityMetadata packetData = createDataPacket(target, true);
        return Lists.newArrayList(packetSpawn, packetData);
    }

    @Override
    public void sendPacket(AbstractPlayer player, @NotNull Object object) {
        // Any object that is not a game packet is silently dropped.
        if (object instanceof Packet<?> packet) {
            ((CraftPlayer) player.getBukkitEntity()).getHandle().g.b(packet);
        }
    }

    @Override
    protected ClientboundBundlePacket bundlePackets(Object packets) {
        // The argument must be a collection of play-out packets. Any other object makes this cast
        // throw.
        return new ClientboundBundlePacket((Collection<Packet<? super PacketListenerPlayOut>>) packets);
    }

    @Override
    protected abstract PacketPlayOutSpawnEntity createSpawnPacket();

    protected PacketPlayOutSpawnEntity createSpawnPacket(EntityTypes<?> entityType) {
        Vector3dc location = getWrapper().getLocation().get();
        // Spawns the entity at the wrapper's current location, with yaw and pitch of 0 and a data
        // value of 0. Types that need another data value, such as the falling block, build their
        // own spawn packet.
        return new PacketPlayOutSpawnEntity(getEntityId(), getUniqueId(), location.x(), location.y(), location.z(), 0.0f, 0.0f, entityType, 0, Vec3D.c_2, 0);
    }

    @Override
    protected abstract PacketPlayOutEntityMetadata createDataPacket(boolean force);

    @Override
    protected PacketPlayOutEntityMetadata createDataPacket(AbstractPlayer player, boolean force) {
        // The player is ignored, so every viewer receives identical metadata.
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
        // An empty Relative set makes every field absolute. The zero delta means the teleport
        // carries no movement.
        Set<Relative> set = new HashSet<>();
        final Vec3D delta = new Vec3D(0, 0, 0);
        final PositionMoveRotation positionMoveRotation = new PositionMoveRotation(new Vec3D(x, y, z), delta, yaw, pitch);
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
        PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        // The buffer is filled in the mount packet's field order, vehicle id, passenger count 1,
        // then this entity as the passenger, and is decoded back into a packet. The three calls
        // must therefore keep this order.
        mount.c(vehicleId);
        mount.c(1);
        mount.c(entityId);
        return PacketPlayOutMount.a.decode(mount);
    }

    @Override
    protected PacketPlayOutMount createPassengerPacket(int passengerId) {
        PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        // Same layout as createMountPacket, but with the roles swapped: this entity is the vehicle
        // and passengerId is its only passenger.
        mount.c(entityId);
        mount.c(1);
        mount.c(passengerId);
        return PacketPlayOutMount.a.decode(mount);
    }

    protected PacketPlayOutMount createPassengerPacket(Set<Entity> passengers) {
        PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        mount.c(entityId);
        // The count is taken from the set size, followed by one az() value per entity. An empty
        // set yields a packet with a count of 0.
        mount.c(passengers.size());
        for (Entity ent : passengers) {
            mount.c(ent.az());
        }
        return PacketPlayOutMount.a.decode(mount);
    }

    public static <T> void writeData(List<DataWatcher.c<?>> packetData, int id, DataWatcherSerializer<T> serializer, T val) {
        // Entries are appended in call order, so a metadata packet lists them in the order the
        // subclass wrote them.
        DataWatcher.c<T> data = new DataWatcher.c<T>(id, serializer, val);
        packetData.add(data);
    }
}
