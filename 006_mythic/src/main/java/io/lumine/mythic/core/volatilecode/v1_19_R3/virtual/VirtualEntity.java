/*
 * Base for client-side entities that exist only as packets on this server version. It turns the
 * wrapper's state and the superclass's requests into clientbound packets, all keyed by entityId.
 * Subclasses supply the spawn and data packets. This class adds the spawn packet built from the
 * wrapper's location, plus the removal, velocity, teleport, relative movement and passenger
 * packets. sendPacket delivers a packet through the target player's connection, and writeData is
 * the shared encoder for one metadata entry.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R3.virtual;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntity;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntityRenderer;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.netty.buffer.Unpooled;

import java.util.Collection;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.ClientboundMoveEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import org.bukkit.craftbukkit.v1_19_R3.entity.CraftPlayer;
import org.jetbrains.annotations.NotNull;
import org.joml.Vector3dc;

public abstract class VirtualEntity<T extends PacketEntity<?>> extends PacketEntityRenderer<T> {

    public VirtualEntity(T wrapper) {
        super(wrapper);
    }

    @Override
    public Collection<Object> getSpawnPackets(AbstractPlayer target) {
        // The result is discarded; the same spawn packet and forced data packet go to every
        // target.
        BukkitAdapter.adapt(target);

        ClientboundAddEntityPacket packetSpawn = createSpawnPacket();
        ClientboundSetEntityDataPacket packetData = createDataPacket(true);

        return Lists.newArrayList(packetSpawn, packetData);
    }

    @Override
    public void sendPacket(AbstractPlayer player, @NotNull Object object) {
        // Objects that are not packets are ignored and nothing is sent.
        if (object instanceof Packet<?> packet) {
            ((CraftPlayer) player.getBukkitEntity()).getHandle().b.a(packet);
        }
    }

    @Override
    public void mountEntity(AbstractEntity entity) {
        // Mounts this entity on a real entity, and records that entity's id as the mount once the
        // packet is built.
        int id = entity.getBukkitEntity().getEntityId();
        ClientboundSetPassengersPacket packet = createMountPacket(id);
        mount = id;
        sendPacket(packet);
    }

    @Override
    public void addPassenger(PacketEntityRenderer entity) {
        // The other renderer becomes the sole passenger in the packet, and its mount is set to
        // this entity's id.
        ClientboundSetPassengersPacket packet = createPassengerPacket(entity.getEntityId());
        entity.setMount(entityId);
        sendPacket(packet);
    }

    @Override
    protected ClientboundBundlePacket bundlePackets(Object packets) {
        // This is an unchecked cast, so callers must pass a collection of client game packets,
        // such as the result of spawnAsMount.
        return new ClientboundBundlePacket((Collection<Packet<ClientGamePacketListener>>) packets);
    }

    @Override
    protected abstract ClientboundAddEntityPacket createSpawnPacket();

    protected ClientboundAddEntityPacket createSpawnPacket(EntityType entityType) {
        // The wrapper's location must be a Vector3dc. The entity spawns with yaw, pitch and extra
        // data all set to zero.
        Vector3dc location = (Vector3dc) getWrapper().getLocation().get();
        return new ClientboundAddEntityPacket(getEntityId(), getUniqueId(), location.x(), location.y(), location.z(), 0.0f, 0.0f, entityType, 0, Vec3.b, 0.0);
    }

    @Override
    protected abstract ClientboundSetEntityDataPacket createDataPacket(boolean force);

    @Override
    protected ClientboundRemoveEntitiesPacket createRemovePacket() {
        return new ClientboundRemoveEntitiesPacket(new int[]{entityId});
    }

    @Override
    protected ClientboundSetEntityMotionPacket createVelocityPacket(double x, double y, double z) {
        return new ClientboundSetEntityMotionPacket(entityId, new Vec3(x, y, z));
    }

    @Override
    protected ClientboundTeleportEntityPacket createTeleportPacket(double x, double y, double z, float yaw, float pitch) {
        // The fields are written in this order: id, x, y and z as doubles, yaw, pitch, and an
        // on-ground flag. The pitch argument is not used: pitch is always written as 0, and
        // on-ground as false.
        FriendlyByteBuf pos = new FriendlyByteBuf(Unpooled.buffer());
        pos.d(entityId);
        pos.writeDouble(x);
        pos.writeDouble(y);
        pos.writeDouble(z);
        pos.writeByte(encodeRot(yaw));
        pos.writeByte(0);
        pos.writeBoolean(false);

        return new ClientboundTeleportEntityPacket(pos);
    }


    @Override
    protected ClientboundMoveEntityPacket createRelativePosPacket(double deltaX, double deltaY, double deltaZ) {
        // Each delta goes through encodePos, and on-ground is always false.
        return new ClientboundMoveEntityPacket.Pos(entityId, encodePos(deltaX), encodePos(deltaY), encodePos(deltaZ), false);
    }

    @Override
    protected ClientboundMoveEntityPacket createRelativeRotPacket(float yaw, float pitch) {
        // The pitch argument is not used; pitch is always sent as 0.
        return new ClientboundMoveEntityPacket.Rot(entityId, encodeRot(yaw), (byte) 0, false);
    }

    @Override
    protected ClientboundMoveEntityPacket createRelativePosRotPacket(double deltaX, double deltaY, double deltaZ, float yaw, float pitch) {
        return new ClientboundMoveEntityPacket.PosRot(entityId, encodePos(deltaX), encodePos(deltaY), encodePos(deltaZ), encodeRot(yaw), (byte) 0, false);
    }

    /**
     * A passengers packet gives the vehicle's full passenger list, and here that list is only this
     * entity. The buffer is written as vehicle id, count 1, then this entity's id.
     */
    @Override
    protected ClientboundSetPassengersPacket createMountPacket(int vehicleId) {
        FriendlyByteBuf mount = new FriendlyByteBuf(Unpooled.buffer());
        mount.d(vehicleId);
        mount.d(1);
        mount.d(entityId);

        return new ClientboundSetPassengersPacket(mount);
    }

    /**
     * The reverse of createMountPacket: this entity is the vehicle, with the given id as its only
     * passenger.
     */
    @Override
    protected ClientboundSetPassengersPacket createPassengerPacket(int passengerId) {
        FriendlyByteBuf mount = new FriendlyByteBuf(Unpooled.buffer());
        mount.d(entityId);
        mount.d(1);
        mount.d(passengerId);

        return new ClientboundSetPassengersPacket(mount);
    }

    /**
     * Lists every entity in the set as a passenger of this entity. An empty set writes a count of
     * 0 and no ids.
     */
    protected ClientboundSetPassengersPacket createPassengerPacket(Set<Entity> passengers) {
        FriendlyByteBuf mount = new FriendlyByteBuf(Unpooled.buffer());
        mount.d(entityId);
        mount.d(passengers.size());
        for (Entity ent : passengers) {
            mount.d(ent.af());
        }

        return new ClientboundSetPassengersPacket(mount);
    }

    /**
     * Writes one metadata entry: the index as a byte, then the serializer's registered id, then
     * the value encoded by that serializer. For example, writeData(buf, 1, INT, Integer.MAX_VALUE)
     * writes byte 1, the INT serializer id, then the int. Callers append the 0xFF terminator
     * themselves after the last entry.
     */
    public static <T> void writeData(FriendlyByteBuf buf, int id, EntityDataSerializer<T> serializer, T val) {
        int serializedId = EntityDataSerializers.getSerializedId(serializer);
        buf.writeByte(id);
        buf.d(serializedId);
        serializer.a(buf, val);
    }
}
