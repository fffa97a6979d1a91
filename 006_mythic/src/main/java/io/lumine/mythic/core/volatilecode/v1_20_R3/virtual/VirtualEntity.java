/*
 * Shared packet builder for client-only entities. Subclasses supply the spawn and metadata
 * packets, while this class builds removal, velocity, teleport, relative move and passenger
 * packets for the entity's id and sends packets straight to a player's connection. Several packets
 * are built by writing fields into a FriendlyByteBuf in the order the packet's buffer constructor
 * reads them. writeData is the common encoder for one metadata entry, which subclasses call
 * repeatedly before ending the list.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.virtual;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntity;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntityRenderer;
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

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.jetbrains.annotations.NotNull;
import org.joml.Vector3dc;

public abstract class VirtualEntity<T extends PacketEntity<?>> extends PacketEntityRenderer<T> {
    public VirtualEntity(T wrapper) {
        super(wrapper);
    }

    /**
     * Creates all spawning packets for this entity.
     *
     * @return All spawning packets.
     */
    @Override
    public Collection<Object> getSpawnPackets(AbstractPlayer target) {
        ClientboundAddEntityPacket packetSpawn = this.createSpawnPacket();
        // The per-player overload is called with force true; here it ignores the player, so every
        // viewer gets the same full metadata.
        ClientboundSetEntityDataPacket packetData = this.createDataPacket(target, true);
        return Lists.newArrayList(packetSpawn, packetData);
    }

    /**
     * Sends a packet to a player.
     *
     * @param player The player to send the packet to.
     * @param object The packet to send.
     */
    @Override
    public void sendPacket(AbstractPlayer player, @NotNull Object object) {
        // Objects that are not server packets are ignored without error.
        if (object instanceof net.minecraft.network.protocol.Packet<?> packet) {
            ((CraftPlayer) player.getBukkitEntity()).getHandle().c.send(packet);
        }
    }

    /**
     * Bundles packets for this entity.
     *
     * @param packets The packets to bundle.
     * @return The bundled packets.
     */
    @Override
    protected ClientboundBundlePacket bundlePackets(Object packets) {
        // packets must be a collection of client game packets; the cast is unchecked.
        return new ClientboundBundlePacket((Collection<Packet<ClientGamePacketListener>>) packets);
    }

    @Override
    protected abstract ClientboundAddEntityPacket createSpawnPacket();

    /**
     * Creates a spawn packet for this entity.
     * Used for entities which use the same packet.
     *
     * @param entityType The entity type.
     * @return The spawn packet.
     */
    protected ClientboundAddEntityPacket createSpawnPacket(EntityType entityType) {
        // Position comes from the wrapper's current location. Only it, the two ids and the type
        // change between spawn packets; the other arguments are constants.
        Vector3dc location = this.getWrapper().getLocation().get();
        return new ClientboundAddEntityPacket(
                this.getEntityId(),
                this.getUniqueId(),
                location.x(), location.y(), location.z(),
                0, 0,
                entityType,
                0, Vec3.b, 0);
    }

    @Override
    protected abstract ClientboundSetEntityDataPacket createDataPacket(boolean force);

    @Override
    protected ClientboundSetEntityDataPacket createDataPacket(AbstractPlayer player, boolean force) {
        return this.createDataPacket(force);
    }

    @Override
    protected ClientboundRemoveEntitiesPacket createRemovePacket() {
        // Removes just this one entity id.
        return new ClientboundRemoveEntitiesPacket(new int[]{ this.entityId });
    }

    @Override
    protected ClientboundSetEntityMotionPacket createVelocityPacket(double x, double y, double z) {
        return new ClientboundSetEntityMotionPacket(this.entityId, new Vec3(x, y, z));
    }

    @Override
    protected ClientboundTeleportEntityPacket createTeleportPacket(double x, double y, double z, float yaw, float pitch) {
        // Field order is id VarInt, then x, y and z doubles, then yaw and pitch bytes from
        // encodeRot, then a false boolean. It must match what the buffer constructor reads.
        FriendlyByteBuf pos = new FriendlyByteBuf(Unpooled.buffer());
        pos.writeVarInt(this.entityId);
        pos.writeDouble(x);
        pos.writeDouble(y);
        pos.writeDouble(z);
        pos.writeByte(encodeRot(yaw));
        pos.writeByte(encodeRot(pitch));
        pos.writeBoolean(false);

        return new ClientboundTeleportEntityPacket(pos);
    }

    @Override
    protected ClientboundMoveEntityPacket createRelativePosPacket(double deltaX, double deltaY, double deltaZ) {
        // Each delta goes through encodePos before being sent.
        return new ClientboundMoveEntityPacket.Pos(
                this.entityId,
                encodePos(deltaX),
                encodePos(deltaY),
                encodePos(deltaZ),
                false
        );
    }


    @Override
    protected ClientboundMoveEntityPacket createRelativeRotPacket(float yaw, float pitch) {
        // Only yaw is encoded; the second rotation byte is fixed at 0.
        return new ClientboundMoveEntityPacket.Rot(this.entityId, encodeRot(yaw), (byte) 0, false);
    }


    @Override
    protected ClientboundMoveEntityPacket createRelativePosRotPacket(double deltaX, double deltaY, double deltaZ, float yaw, float pitch) {
        // Same as the position move plus yaw, with the second rotation byte again fixed at 0.
        return new ClientboundMoveEntityPacket.PosRot(
                this.entityId,
                encodePos(deltaX),
                encodePos(deltaY),
                encodePos(deltaZ),
                encodeRot(yaw),
                (byte) 0,
                false
        );
    }

    @Override
    protected ClientboundSetPassengersPacket createMountPacket(int vehicleId) {
        // Makes this entity the only passenger of vehicleId: the vehicle id, a count of 1, then
        // this id.
        FriendlyByteBuf mount = new FriendlyByteBuf(Unpooled.buffer());
        mount.writeVarInt(vehicleId);
        mount.writeVarInt(1);
        mount.writeVarInt(this.entityId);
        return new ClientboundSetPassengersPacket(mount);
    }

    @Override
    protected ClientboundSetPassengersPacket createPassengerPacket(int passengerId) {
        // The reverse of createMountPacket: this entity is the vehicle and passengerId is its
        // single passenger.
        FriendlyByteBuf mount = new FriendlyByteBuf(Unpooled.buffer());
        mount.writeVarInt(this.entityId);
        mount.writeVarInt(1);
        mount.writeVarInt(passengerId);
        return new ClientboundSetPassengersPacket(mount);
    }

    protected ClientboundSetPassengersPacket createPassengerPacket(Set<Entity> passengers) {
        // The count written equals passengers.size(), so an empty set sends a count of 0. The ids
        // follow in the set's iteration order, taken from each entity's aj().
        FriendlyByteBuf mount = new FriendlyByteBuf(Unpooled.buffer());
        mount.writeVarInt(this.entityId);
        mount.writeVarInt(passengers.size());
        for (Entity ent : passengers) {
            mount.writeVarInt(ent.aj());
        }
        return new ClientboundSetPassengersPacket(mount);
    }

    public static <T> void writeData(FriendlyByteBuf byteBuf, int id, EntityDataSerializer<T> serializer, T val) {
        // Each entry is the index as one byte, then the serializer's registered id as a VarInt,
        // then the value written by the serializer itself. Example: writeData(buf, 1, INT,
        // Integer.MAX_VALUE) writes byte 1, the INT serializer id, then the value. writeByte keeps
        // only the low 8 bits of id.
        int serializedId = EntityDataSerializers.getSerializedId(serializer);
        byteBuf.writeByte(id);
        byteBuf.writeVarInt(serializedId);
        serializer.a(byteBuf, val);
    }
}
