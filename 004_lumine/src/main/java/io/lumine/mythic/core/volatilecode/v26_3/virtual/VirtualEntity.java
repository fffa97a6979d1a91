/*
 * Provides the packet building and sending that all virtual entities share. Subclasses supply the
 * spawn packet and the metadata packet, and getSpawnPackets pairs them with force set so a new
 * viewer receives the full state. Removal, velocity, teleport, relative move and passenger packets
 * are built from the entity id alone. sendPacket delivers a packet by writing it to the player's
 * server connection.
 */
package io.lumine.mythic.core.volatilecode.v26_3.virtual;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntity;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntityRenderer;
import io.netty.buffer.Unpooled;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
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
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.phys.Vec3;

import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.jetbrains.annotations.NotNull;
import org.joml.Vector3dc;

public abstract class VirtualEntity<T extends PacketEntity<?>> extends PacketEntityRenderer<T> {

    public VirtualEntity(T wrapper) {
        super(wrapper);
    }

    @Override
    public Collection<Object> getSpawnPackets(AbstractPlayer target) {
        // The spawn packet comes first in the list, so the client knows the entity id before it
        // gets metadata for it.
        ClientboundAddEntityPacket packetSpawn = createSpawnPacket();
        // The per-player data variant is used so that subclasses rendering per viewer, such as
        // VirtualTextDisplay, can tailor the packet. The list can hold null when a subclass has no
        // metadata, as VirtualFallingBlock returns.
        ClientboundSetEntityDataPacket packetData = createDataPacket(target, true);
        return Lists.newArrayList(packetSpawn, packetData);
    }

    @Override
    public void sendPacket(AbstractPlayer player, @NotNull Object object) {
        // Objects that are not packets are ignored without error. The player must be backed by a
        // CraftPlayer, or the cast fails.
        if (object instanceof Packet<?>) {
            Packet<ClientGamePacketListener> packet = (Packet<ClientGamePacketListener>) object;
            ((CraftPlayer) player.getBukkitEntity()).getHandle().connection.send(packet);
        }
    }

    @Override
    protected ClientboundBundlePacket bundlePackets(Object packets) {
        // The argument must be a collection of client game packets, or the cast fails.
        return new ClientboundBundlePacket((Collection<Packet<? super ClientGamePacketListener>>) packets);
    }

    @Override
    protected abstract ClientboundAddEntityPacket createSpawnPacket();

    protected ClientboundAddEntityPacket createSpawnPacket(EntityType entityType) {
        Vector3dc location = getWrapper().getLocation().get();
        // The entity spawns at the wrapper's current location with zero pitch and yaw, entity data
        // 0, no velocity and zero head yaw. The falling block needs a data value, so it builds its
        // own packet instead.
        return new ClientboundAddEntityPacket(getEntityId(), getUniqueId(), location.x(), location.y(), location.z(), 0, 0, entityType, 0, Vec3.ZERO, 0.0);
    }

    @Override
    protected abstract ClientboundSetEntityDataPacket createDataPacket(boolean force);

    @Override
    protected ClientboundSetEntityDataPacket createDataPacket(AbstractPlayer player, boolean force) {
        // By default the viewer is ignored. VirtualTextDisplay overrides this to build the text
        // for each player.
        return createDataPacket(force);
    }

    @Override
    protected ClientboundRemoveEntitiesPacket createRemovePacket() {
        return new ClientboundRemoveEntitiesPacket(this.entityId);
    }

    @Override
    protected ClientboundSetEntityMotionPacket createVelocityPacket(double x, double y, double z) {
        return new ClientboundSetEntityMotionPacket(this.entityId, new Vec3(x, y, z));
    }

    @Override
    protected ClientboundTeleportEntityPacket createTeleportPacket(double x, double y, double z, float yaw, float pitch) {
        // An empty relative set marks the position and angles as absolute values, not offsets. The
        // packet also carries a zero movement delta and onGround false.
        Set<Relative> set = new HashSet<>();
        Vec3 delta = Vec3.ZERO;
        PositionMoveRotation positionMoveRotation =
                new PositionMoveRotation(new Vec3(x, y, z), delta, yaw, pitch);
        return new ClientboundTeleportEntityPacket(this.entityId, positionMoveRotation, set, false);
    }

    @Override
    protected ClientboundMoveEntityPacket createRelativePosPacket(double deltaX, double deltaY, double deltaZ) {
        // Each delta goes through encodePos before it enters the packet, and the entity is
        // reported as not on the ground.
        return new ClientboundMoveEntityPacket.Pos(this.entityId, encodePos(deltaX), encodePos(deltaY), encodePos(deltaZ), false);
    }

    @Override
    protected ClientboundMoveEntityPacket createRelativeRotPacket(float yaw, float pitch) {
        return new ClientboundMoveEntityPacket.Rot(this.entityId, encodeRot(yaw), (byte) 0, false);
    }

    @Override
    protected ClientboundMoveEntityPacket createRelativePosRotPacket(double deltaX, double deltaY, double deltaZ, float yaw, float pitch) {
        return new ClientboundMoveEntityPacket.PosRot(this.entityId, encodePos(deltaX), encodePos(deltaY), encodePos(deltaZ), encodeRot(yaw), (byte) 0, false);
    }

    // Passenger packets are decoded from a buffer laid out as: vehicle id, passenger count, passenger ids
    @Override
    protected ClientboundSetPassengersPacket createMountPacket(int vehicleId) {
        FriendlyByteBuf mount = new FriendlyByteBuf(Unpooled.buffer());
        // Mount case: this entity becomes the single passenger of vehicleId.
        mount.writeVarInt(vehicleId);
        mount.writeVarInt(1);
        mount.writeVarInt(this.entityId);
        // The packet's stream codec reads the fields back in the order they were written.
        return ClientboundSetPassengersPacket.STREAM_CODEC.decode(mount);
    }

    @Override
    protected ClientboundSetPassengersPacket createPassengerPacket(int passengerId) {
        FriendlyByteBuf mount = new FriendlyByteBuf(Unpooled.buffer());
        // The reverse of createMountPacket: this entity is the vehicle and passengerId is its
        // single passenger.
        mount.writeVarInt(this.entityId);
        mount.writeVarInt(1);
        mount.writeVarInt(passengerId);
        return ClientboundSetPassengersPacket.STREAM_CODEC.decode(mount);
    }

    /**
     * Appends one metadata entry. The id is the slot index on the client entity, and the
     * serializer must match that slot's type. For example, writeData(buf, 17, FLOAT, 64f) adds a
     * float entry at slot 17.
     */
    public static <T> void writeData(final List<SynchedEntityData.DataValue<?>> packetData, final int id, final EntityDataSerializer<T> serializer, final T val) {
        SynchedEntityData.DataValue<T> data = new SynchedEntityData.DataValue<>(id, serializer, val);
        packetData.add(data);
    }
}
