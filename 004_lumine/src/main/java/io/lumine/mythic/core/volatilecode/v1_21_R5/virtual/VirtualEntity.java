/*
 * Provides the shared packet layer for packet-only entities on this server version. It turns a
 * PacketEntity wrapper's id, UUID and location into native spawn, teleport, relative-move,
 * velocity, destroy and mount packets, and delivers them to a player's connection. Subclasses
 * supply only the entity type, through createSpawnPacket(), and the metadata list, through
 * createDataPacket(boolean), which they build with writeData. The renderer logic in
 * PacketEntityRenderer chooses which of these packets to send and when.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.virtual;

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

import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.jetbrains.annotations.NotNull;
import org.joml.Vector3dc;

/**
 * T ties each renderer to its wrapper type. The raw subclasses recover their concrete wrapper by
 * casting getWrapper().
 */
public abstract class VirtualEntity<T extends PacketEntity<?>> extends PacketEntityRenderer<T> {

    public VirtualEntity(T wrapper) {
        super(wrapper);
    }

    /* ################################################## */
    /* ###################  SPAWNING  ################### */
    /* ################################################## */

    @Override
    public Collection<Object> getSpawnPackets(AbstractPlayer target) {
        // The default spawn set is the spawn packet followed by forced metadata. The spawn packet
        // must come first so the client knows the id before the metadata refers to it.
        final PacketPlayOutSpawnEntity packetSpawn = createSpawnPacket();
        final PacketPlayOutEntityMetadata packetData = createDataPacket(target, true);
        return Lists.newArrayList(packetSpawn, packetData);
    }

    /* ################################################## */
    /* ###################   PACKET   ################### */
    /* ################################################## */

    @Override
    public void sendPacket(AbstractPlayer player, @NotNull Object object) {
        // Objects that are not native packets are ignored without an error. A packet is handed to
        // the player's handle through g.b, which requires the player to be backed by a
        // CraftPlayer.
        if (object instanceof Packet<?> packet) {
            ((CraftPlayer) player.getBukkitEntity()).getHandle().g.b(packet);
        }
    }

    @Override
    protected ClientboundBundlePacket bundlePackets(Object packets) {
        // The argument is cast to a raw Collection, so anything that is not a collection of
        // packets fails here at runtime.
        return new ClientboundBundlePacket((Collection) packets);
    }

    /* ################################################## */
    /* ###################  PACKETS  #################### */
    /* ################################################## */

    @Override
    protected abstract PacketPlayOutSpawnEntity createSpawnPacket();

    protected PacketPlayOutSpawnEntity createSpawnPacket(EntityTypes entityType) {
        final Vector3dc location = getWrapper().getLocation().get();
        // Pitch, yaw, the data value and head yaw are all 0, and velocity is Vec3D.c_2. Facing and
        // motion are therefore set only by later packets.
        return new PacketPlayOutSpawnEntity(
                getEntityId(),
                getUniqueId(),
                location.x(),  // X
                location.y(),  // Y
                location.z(),  // Z
                0,
                0,
                entityType, 0,
                Vec3D.c_2,
                0);
    }

    @Override
    protected abstract PacketPlayOutEntityMetadata createDataPacket(boolean force);

    /**
     * The viewer is ignored, so every player receives the same metadata for this entity.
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
    	// The Relative set is empty, so x, y, z, yaw and pitch are sent as absolute values, and
    	// the delta is zero. For example, (10.5, 64, -3) places the entity exactly there.
    	Set<Relative> set = new HashSet<>();
    	Vec3D delta = new Vec3D(0,0,0);
        PositionMoveRotation positionMoveRotation = new PositionMoveRotation(new Vec3D(x,y,z), delta, yaw, pitch );
        return new PacketPlayOutEntityTeleport(entityId, positionMoveRotation, set, false);
    }

    @Override
    protected PacketPlayOutEntity createRelativePosPacket(double deltaX, double deltaY, double deltaZ) {
        // The deltas are passed through encodePos; large jumps belong in createTeleportPacket
        // rather than here.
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
        // The packet is built by decoding a buffer. The values are passed to c in the order
        // vehicle id, passenger count 1, then this entity's id, so this entity rides vehicleId.
        final PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        mount.c(vehicleId);
        mount.c(1);
        mount.c(entityId);
        return PacketPlayOutMount.a.decode(mount);
    }

    @Override
    protected PacketPlayOutMount createPassengerPacket(int passengerId) {
        // This is the mirror of createMountPacket: this entity's id goes first as the vehicle, and
        // passengerId is its single rider.
        final PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        mount.c(entityId);
        mount.c(1);
        mount.c(passengerId);
        return PacketPlayOutMount.a.decode(mount);
    }

    protected PacketPlayOutMount createPassengerPacket(Set<Entity> passengers) {
    	final PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        mount.c(entityId);
        // The count precedes the ids and must match the number written after it. Three passengers
        // give 3 followed by three ids, and an empty set gives just this id and 0.
        mount.c(passengers.size());
        for (Entity ent : passengers) {
            mount.c(ent.ar());
        }
        return PacketPlayOutMount.a.decode(mount);
    }

    /* ################################################## */
    /* ###################    DATA    ################### */
    /* ################################################## */

    public static <T> void writeData(List<DataWatcher.c<?>> packetData, int id, DataWatcherSerializer<T> serializer, T val) {
        // The type parameter T ties the serializer to the value, so a mismatched pair does not
        // compile. Entries are appended in call order.
        final DataWatcher.c<T> data = new DataWatcher.c<T>(id, serializer, val);
        packetData.add(data);
    }
}
