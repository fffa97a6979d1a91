/*
 * Builds the Minecraft 1.20 packets for an entity described only by its wrapper and sends them
 * straight to a player's connection. Subclasses supply the spawn and metadata packets. This class
 * builds the shared removal, velocity, teleport, relative move, rotation and mount packets, all
 * keyed by the same entity id. Several of them are made by writing fields into a fresh
 * PacketDataSerializer and passing it to the packet's buffer constructor, so in those methods the
 * order of the writes is the packet layout. writeData appends one metadata entry, and subclasses
 * use it to assemble their metadata buffers.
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
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.network.syncher.DataWatcherSerializer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.jetbrains.annotations.NotNull;
import org.joml.Vector3dc;

public abstract class VirtualEntity<T extends PacketEntity<?>> extends PacketEntityRenderer<T> {

    public VirtualEntity(T wrapper) {
        super(wrapper);
    }

    /**
     * Gets the packets to spawn the entity (spawn packet, metadata)
     *
     * @param target the player to send the packets to
     * @return the packets
     */
    @Override
    public Collection<Object> getSpawnPackets(AbstractPlayer target) {
        var player = BukkitAdapter.adapt(target);

        var packetSpawn = createSpawnPacket();
        // The player-aware overload is called with force true, so a subclass can tailor the first
        // metadata to this viewer and add entries it skips when nothing changed. The list keeps
        // the spawn packet ahead of the metadata.
        var packetData = createDataPacket(target, true);
        return Lists.newArrayList(packetSpawn, packetData);
    }

    @Override
    public void sendPacket(AbstractPlayer player, @NotNull Object object) {
        // Anything that is not an NMS Packet is ignored without error. Packets go to the
        // connection reached through the CraftPlayer handle, so the player's Bukkit entity must be
        // a CraftPlayer.
        if (object instanceof Packet<?> packet) {
            ((CraftPlayer) player.getBukkitEntity()).getHandle().c.a(packet);
        }
    }

    @Override
    protected ClientboundBundlePacket bundlePackets(Object packets) {
        // The argument is cast unchecked, so it must be a Collection, and its elements are taken
        // to be packets.
        return new ClientboundBundlePacket((Collection) packets);
    }

    @Override
    protected abstract PacketPlayOutSpawnEntity createSpawnPacket();

    protected PacketPlayOutSpawnEntity createSpawnPacket(EntityTypes<?> entityType) {
        // Only the id, the UUID, the wrapper's current position and the given type vary; every
        // other argument is a constant.
        Vector3dc location = getWrapper().getLocation().get();
        return new PacketPlayOutSpawnEntity(
                getEntityId(),
                getUniqueId(),
                location.x(),
                location.y(),
                location.z(),
                0,
                0,
                entityType,
                0,
                Vec3D.b,
                0
        );
    }

    @Override
    protected abstract PacketPlayOutEntityMetadata createDataPacket(boolean force);

    @Override
    protected PacketPlayOutEntityMetadata createDataPacket(AbstractPlayer player, boolean force) {
        // The viewer is dropped here, so unless a subclass overrides this overload, every player
        // gets the same metadata as createDataPacket(force).
        return createDataPacket(force);
    }

    // create remove  packet
    @Override
    protected PacketPlayOutEntityDestroy createRemovePacket() {
        return new PacketPlayOutEntityDestroy(entityId);
    }

    // create velocity packet
    @Override
    protected PacketPlayOutEntityVelocity createVelocityPacket(double x, double y, double z) {
        return new PacketPlayOutEntityVelocity(entityId, new Vec3D(x, y, z));
    }

    // create teleport packet
    @Override
    protected PacketPlayOutEntityTeleport createTeleportPacket(double x, double y, double z, float yaw, float pitch) {
        // Serialize the teleport packet fields by hand
        var pos = new PacketDataSerializer(Unpooled.buffer());
        // The packet is read back from this buffer, so the writes must stay in this order: id, x,
        // y, z, two rotation bytes, then one boolean.
        pos.d(entityId);

        pos.writeDouble(x);
        pos.writeDouble(y);
        pos.writeDouble(z);

        // The first rotation byte is the encoded yaw and the second is the constant 0.
        pos.writeByte(encodeRot(yaw));
        pos.writeByte(0);

        pos.writeBoolean(false);

        return new PacketPlayOutEntityTeleport(pos);
    }

    // create relative pos packet
    @Override
    protected PacketPlayOutEntity createRelativePosPacket(double deltaX, double deltaY, double deltaZ) {
        return new PacketPlayOutEntity.PacketPlayOutRelEntityMove(entityId, encodePos(deltaX), encodePos(deltaY), encodePos(deltaZ), false);
    }

    // create relative rot packet
    @Override
    protected PacketPlayOutEntity createRelativeRotPacket(float yaw, float pitch) {
        return new PacketPlayOutEntity.PacketPlayOutEntityLook(entityId, encodeRot(yaw), (byte) 0, false);
    }

    // create relative pos rot packet
    @Override
    protected PacketPlayOutEntity createRelativePosRotPacket(double deltaX, double deltaY, double deltaZ, float yaw, float pitch) {
        return new PacketPlayOutEntity.PacketPlayOutRelEntityMoveLook(entityId, encodePos(deltaX), encodePos(deltaY), encodePos(deltaZ), encodeRot(yaw), (byte) 0, false);
    }

    // create mount packet
    @Override
    protected PacketPlayOutMount createMountPacket(int vehicleId) {
        var mount = new PacketDataSerializer(Unpooled.buffer());
        // The layout is vehicle id, passenger count, then passenger ids, so here this entity is
        // the single passenger of vehicleId.
        mount.d(vehicleId);
        mount.d(1);
        mount.d(entityId);
        return new PacketPlayOutMount(mount);
    }

    @Override
    protected PacketPlayOutMount createPassengerPacket(int passengerId) {
        var mount = new PacketDataSerializer(Unpooled.buffer());
        // Same layout with the roles reversed: this entity is the vehicle and passengerId is its
        // single passenger.
        mount.d(entityId);
        mount.d(1);
        mount.d(passengerId);
        return new PacketPlayOutMount(mount);
    }

    protected PacketPlayOutMount createPassengerPacket(Set<Entity> passengers) {
        var mount = new PacketDataSerializer(Unpooled.buffer());
        mount.d(entityId);
        // The count comes from the set size, and the ids follow in the set's iteration order. An
        // empty set writes a count of 0 and no ids.
        mount.d(passengers.size());
        for (var ent : passengers) {
            mount.d(ent.af());
        }
        return new PacketPlayOutMount(mount);
    }

    /**
     * Appends one metadata entry: the index byte, then the serializer's number from
     * DataWatcherRegistry.b, then the value as written by that serializer.
     */
    public static <T> void writeData(PacketDataSerializer byteBuf, int id, DataWatcherSerializer<T> serializer, T val) {
        var serializedId = DataWatcherRegistry.b(serializer);
        // Netty's writeByte keeps only the low 8 bits, so an index of 256 would be written as 0.
        byteBuf.writeByte(id);
        byteBuf.d(serializedId);
        serializer.a(byteBuf, val);
    }
}
