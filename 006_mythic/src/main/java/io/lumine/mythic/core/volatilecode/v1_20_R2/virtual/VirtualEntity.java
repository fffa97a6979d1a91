/*
 * Base renderer that turns a packet-only entity's wrapper state into game packets and sends them
 * straight to a player's connection. Subclasses supply the entity type through createSpawnPacket()
 * and the metadata through createDataPacket(boolean); this class builds spawn, removal, velocity,
 * teleport, relative move and passenger packets around the entity id and UUID held by the
 * renderer. writeData is the shared encoder every subclass uses to append one metadata entry to a
 * raw buffer. Packets built from buffers rely on fields being written in the order the packet's
 * reading constructor expects.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R2.virtual;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntity;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntityRenderer;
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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import org.bukkit.craftbukkit.v1_20_R2.entity.CraftPlayer;
import org.jetbrains.annotations.NotNull;
import org.joml.Vector3dc;

public abstract class VirtualEntity<T extends PacketEntity<?>> extends PacketEntityRenderer<T> {

    public VirtualEntity(T wrapper) {
        super(wrapper);
    }

    @Override
    public Collection<Object> getSpawnPackets(AbstractPlayer target) {
        ClientboundAddEntityPacket packetSpawn = createSpawnPacket();
        // The target is passed along, but the data packet does not depend on it because
        // createDataPacket(player, force) ignores the player.
        ClientboundSetEntityDataPacket packetData = createDataPacket(target, true);

        return Lists.newArrayList(packetSpawn, packetData);
    }

    @Override
    public void sendPacket(AbstractPlayer player, @NotNull Object object) {
        // Objects that are not game packets are dropped without any error.
        if (!(object instanceof Packet<?>)) return;
        Packet<?> packet = (Packet<?>) object;

        ServerPlayer serverPlayer = ((CraftPlayer) player.getBukkitEntity()).getHandle();
        serverPlayer.connection.send(packet);
    }

    @Override
    protected ClientboundBundlePacket bundlePackets(Object packets) {
        // The raw cast lets callers pass the packet lists built by this class without making a
        // typed copy.
        return new ClientboundBundlePacket((Collection) packets);
    }

    @Override
    protected abstract ClientboundAddEntityPacket createSpawnPacket();

    protected ClientboundAddEntityPacket createSpawnPacket(EntityType entityType) {
        // The entity appears at the wrapper's current location with zero yaw, pitch, head yaw,
        // data value and velocity.
        Vector3dc location = getWrapper().getLocation().get();
        return new ClientboundAddEntityPacket(
                getEntityId(),
                getUniqueId(),
                location.x(),
                location.y(),
                location.z(),
                0.0f,
                0.0f,
                entityType,
                0,
                Vec3.ZERO,
                0.0
        );
    }

    @Override
    protected abstract ClientboundSetEntityDataPacket createDataPacket(boolean force);

    @Override
    protected ClientboundSetEntityDataPacket createDataPacket(AbstractPlayer player, boolean force) {
        // Every viewer gets the same metadata; the player argument plays no part here.
        return createDataPacket(force);
    }

    @Override
    protected ClientboundRemoveEntitiesPacket createRemovePacket() {
        return new ClientboundRemoveEntitiesPacket(entityId);
    }

    @Override
    protected ClientboundSetEntityMotionPacket createVelocityPacket(double x, double y, double z) {
        return new ClientboundSetEntityMotionPacket(entityId, new Vec3(x, y, z));
    }

    @Override
    protected ClientboundTeleportEntityPacket createTeleportPacket(double x, double y, double z, float yaw, float pitch) {
        // Fields go in the order the packet reads them: id, x, y, z, yaw byte, pitch byte,
        // on-ground flag. Pitch is always sent as 0 and onGround as false, whatever pitch is
        // passed.
        FriendlyByteBuf pos = new FriendlyByteBuf(Unpooled.buffer());
        pos.writeVarInt(entityId);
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
        // Each delta goes through encodePos from the base renderer, and the move is sent with
        // onGround false.
        return new ClientboundMoveEntityPacket.Pos(entityId, encodePos(deltaX), encodePos(deltaY), encodePos(deltaZ), false);
    }

    @Override
    protected ClientboundMoveEntityPacket createRelativeRotPacket(float yaw, float pitch) {
        // Only yaw is applied; the pitch argument is replaced by 0.
        return new ClientboundMoveEntityPacket.Rot(entityId, encodeRot(yaw), (byte) 0, false);
    }

    @Override
    protected ClientboundMoveEntityPacket createRelativePosRotPacket(double deltaX, double deltaY, double deltaZ, float yaw, float pitch) {
        return new ClientboundMoveEntityPacket.PosRot(entityId, encodePos(deltaX), encodePos(deltaY), encodePos(deltaZ), encodeRot(yaw), (byte) 0, false);
    }

    @Override
    protected ClientboundSetPassengersPacket createMountPacket(int vehicleId) {
        // Makes this entity the single passenger of vehicleId; the client takes this list as the
        // vehicle's whole passenger list.
        FriendlyByteBuf mount = new FriendlyByteBuf(Unpooled.buffer());
        mount.writeVarInt(vehicleId);
        mount.writeVarInt(1);
        mount.writeVarInt(entityId);

        return new ClientboundSetPassengersPacket(mount);
    }

    @Override
    protected ClientboundSetPassengersPacket createPassengerPacket(int passengerId) {
        // The reverse of createMountPacket: the given entity becomes this entity's single
        // passenger.
        FriendlyByteBuf mount = new FriendlyByteBuf(Unpooled.buffer());
        mount.writeVarInt(entityId);
        mount.writeVarInt(1);
        mount.writeVarInt(passengerId);

        return new ClientboundSetPassengersPacket(mount);
    }

    protected ClientboundSetPassengersPacket createPassengerPacket(Set<Entity> passengers) {
        // The count is written before the ids; an empty set yields a packet with zero passengers.
        FriendlyByteBuf mount = new FriendlyByteBuf(Unpooled.buffer());
        mount.writeVarInt(entityId);
        mount.writeVarInt(passengers.size());
        for (Entity ent : passengers) mount.writeVarInt(ent.getId());

        return new ClientboundSetPassengersPacket(mount);
    }

    /**
     * Each entry is the index as one byte, the serializer's registered id as a varint, then the
     * value in that serializer's format. For example index 8 with INT writes byte 8, the INT
     * serializer id, then the int. Only the low eight bits of id are kept, so an index of 256
     * would be written as 0.
     */
    public static <T> void writeData(FriendlyByteBuf byteBuf, int id, EntityDataSerializer<T> serializer, T val) {
        int serializedId = EntityDataSerializers.getSerializedId(serializer);
        byteBuf.writeByte(id);
        byteBuf.writeVarInt(serializedId);
        serializer.write(byteBuf, val);
    }
}
