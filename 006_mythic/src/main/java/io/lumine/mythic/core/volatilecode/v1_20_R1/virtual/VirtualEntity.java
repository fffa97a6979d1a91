/*
 * Base renderer that turns a PacketEntity wrapper into packets for an entity that exists only on
 * clients. Subclasses choose the spawn entity type and write the entity-data entries. This class
 * builds the removal, velocity, movement and passenger packets for entityId and sends any Packet
 * straight to a player's connection. Spawning sends a spawn packet followed by a forced data
 * packet. writeData is the shared helper that appends one entity-data entry to a buffer.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.virtual;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntity;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntityRenderer;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.netty.buffer.Unpooled;

import java.util.Collection;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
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

import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.jetbrains.annotations.NotNull;
import org.joml.Vector3dc;

public abstract class VirtualEntity<T extends PacketEntity<?>> extends PacketEntityRenderer<T> {

    public VirtualEntity(T wrapper) {
        super(wrapper);
    }

    @Override
    public Collection<Object> getSpawnPackets(AbstractPlayer target) {
        BukkitAdapter.adapt(target);

        ClientboundAddEntityPacket packetSpawn = createSpawnPacket();
        // Forced so the first data packet carries the full state; the target is not used by
        // createDataPacket(player, force).
        ClientboundSetEntityDataPacket packetData = createDataPacket(target, true);

        return Lists.newArrayList(
                packetSpawn,
                packetData
        );
    }

    @Override
    public void sendPacket(AbstractPlayer player, @NotNull Object object) {
        // Objects that are not packets are ignored without error.
        if(object instanceof Packet<?> packet) {
            ((CraftPlayer) player.getBukkitEntity()).getHandle().c.a(packet);
        }
    }

    @Override
    protected ClientboundBundlePacket bundlePackets(Object packets) {
        // The raw cast passes the collection as is, so it must hold only game packets.
        return new ClientboundBundlePacket((Collection) packets);
    }

    @Override
    protected abstract ClientboundAddEntityPacket createSpawnPacket();

    protected ClientboundAddEntityPacket createSpawnPacket(EntityType entityType) {
        // The wrapper's location must be a Vector3dc. Both rotations, the data value and the head
        // rotation are 0, and velocity is Vec3.b.
        final Vector3dc location = (Vector3dc) getWrapper().getLocation().get();

        return new ClientboundAddEntityPacket(getEntityId(), getUniqueId(), location.x(), location.y(), location.z(), 0, 0, entityType, 0, Vec3.b, 0.0);
    }

    @Override
    protected abstract ClientboundSetEntityDataPacket createDataPacket(boolean force);


    @Override
    protected ClientboundSetEntityDataPacket createDataPacket(AbstractPlayer player, boolean force) {
        // The player argument is ignored, so every viewer receives the same data.
        return createDataPacket(force);
    }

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
        // Read back from a buffer holding the id, three doubles, the encoded yaw, a zero pitch
        // byte and false. The pitch argument is never used.
        FriendlyByteBuf pos = new FriendlyByteBuf(Unpooled.buffer());
        pos.d(entityId);
        pos.writeDouble(x); pos.writeDouble(y); pos.writeDouble(z);
        pos.writeByte(encodeRot(yaw));
        pos.writeByte(0);
        pos.writeBoolean(false);
        return new ClientboundTeleportEntityPacket(pos);
    }

    @Override
    protected ClientboundMoveEntityPacket createRelativePosPacket(double deltaX, double deltaY, double deltaZ) {
        return new ClientboundMoveEntityPacket.Pos(entityId, encodePos(deltaX), encodePos(deltaY), encodePos(deltaZ), false);
    }

    @Override
    protected ClientboundMoveEntityPacket createRelativeRotPacket(float yaw, float pitch) {
        // Pitch is ignored here and in createRelativePosRotPacket: only yaw goes through
        // encodeRot, and pitch is sent as 0.
        return new ClientboundMoveEntityPacket.Rot(entityId, encodeRot(yaw), (byte) 0, false);
    }

    @Override
    protected ClientboundMoveEntityPacket createRelativePosRotPacket(double deltaX, double deltaY, double deltaZ, float yaw, float pitch) {
        return new ClientboundMoveEntityPacket.PosRot(entityId, encodePos(deltaX), encodePos(deltaY), encodePos(deltaZ), encodeRot(yaw), (byte) 0, false);
    }

    @Override
    protected ClientboundSetPassengersPacket createMountPacket(int vehicleId) {
        // Makes this entity the only passenger of vehicleId; the buffer holds the vehicle id, a
        // count of 1 and this entity's id.
        FriendlyByteBuf mount = new FriendlyByteBuf(Unpooled.buffer());
        mount.d(vehicleId);
        mount.d(1);
        mount.d(entityId);
        return new ClientboundSetPassengersPacket(mount);
    }
    
    @Override
    protected ClientboundSetPassengersPacket createPassengerPacket(int passengerId) {
        // The reverse of createMountPacket: passengerId becomes the only passenger of this entity.
        FriendlyByteBuf mount = new FriendlyByteBuf(Unpooled.buffer());
        mount.d(entityId);
        mount.d(1);
        mount.d(passengerId);
        return new ClientboundSetPassengersPacket(mount);
    }

    protected ClientboundSetPassengersPacket createPassengerPacket(Set<Entity> passengers) {
        // Writes this entity's id, the set size, then each entity's af() value in the set's
        // iteration order. An empty set writes a count of 0.
        FriendlyByteBuf mount = new FriendlyByteBuf(Unpooled.buffer());
        mount.d(entityId);
        mount.d(passengers.size());
        for (Entity ent : passengers) {
            mount.d(ent.af());
        }
        return new ClientboundSetPassengersPacket(mount);
    }

    /**
     * Appends one entry as the index byte, the serializer's registered id, then the value written
     * by the serializer's a method. For example, writeData(buf, 16, ROTATIONS, r) starts with byte
     * 16. Callers finish the list with the 0xff byte.
     */
    public static <T> void writeData(FriendlyByteBuf byteBuf, int id, EntityDataSerializer<T> serializer, T val) {
        int serializedId = EntityDataSerializers.getSerializedId(serializer);
        byteBuf.writeByte(id);
        byteBuf.d(serializedId);
        serializer.a(byteBuf, val);
    }

}
