/*
 * Base renderer that turns the state of an entity that exists only as packets into server packets
 * for one player, or into a bundle. Subclasses supply the spawn and metadata packets. The entityId
 * inherited from the parent ties every packet built here to the same client-side entity. Teleport
 * and mount packets are built by writing fields into a fresh buffer and decoding them through the
 * packet's own codec. The other packets are built with their constructors directly.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.virtual;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntity;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntityRenderer;
import io.netty.buffer.Unpooled;

import java.util.Collection;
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
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.craftbukkit.v1_21_R1.entity.CraftPlayer;
import org.jetbrains.annotations.NotNull;
import org.joml.Vector3dc;

public abstract class VirtualEntity<T extends PacketEntity<?>> extends PacketEntityRenderer<T> {


    public VirtualEntity(T wrapper) {
        super(wrapper);
    }

    /**
     * The spawn packet goes first so the client already knows the entity when its metadata
     * arrives. The metadata is built for this target with force set to true, because a new viewer
     * has seen none of the earlier updates.
     */
    @Override
    public Collection<Object> getSpawnPackets(AbstractPlayer target) {
        PacketPlayOutSpawnEntity packetSpawn = this.createSpawnPacket();
        PacketPlayOutEntityMetadata packetData = this.createDataPacket(target, true);

        return Lists.newArrayList(packetSpawn, packetData);
    }

    /**
     * Anything that is not a Packet is dropped without error. The player's Bukkit entity must be a
     * CraftPlayer, or the cast throws.
     */
    @Override
    public void sendPacket(AbstractPlayer player, @NotNull Object object) {
        if (object instanceof Packet<?> packet) {
            ((CraftPlayer) player.getBukkitEntity()).getHandle().c.b(packet);
        }
    }

    /**
     * packets must be a Collection of packets. Because the cast is raw, a wrong container type
     * fails here with ClassCastException, and wrong element types are not checked.
     */
    @Override
    protected ClientboundBundlePacket bundlePackets(Object packets) {
        return new ClientboundBundlePacket((Collection) packets);
    }

    @Override
    protected abstract PacketPlayOutSpawnEntity createSpawnPacket();


    /**
     * Helper for subclasses whose spawn needs only an entity type and a position. The coordinates
     * come from the wrapper's current location and every other numeric argument is 0. A type that
     * needs extra spawn data builds its own packet, as VirtualFallingBlock does.
     */
    protected PacketPlayOutSpawnEntity createSpawnPacket(EntityTypes entityType) {
        Vector3dc location = getWrapper().getLocation().get();

        return new PacketPlayOutSpawnEntity(
                this.getEntityId(),
                this.getUniqueId(),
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

    /**
     * By default the viewer is ignored and the call goes to the force-only builder. Subclasses
     * override this when the content differs per player.
     */
    @Override
    protected PacketPlayOutEntityMetadata createDataPacket(AbstractPlayer player, boolean force) {
        return this.createDataPacket(force);
    }

    @Override
    protected PacketPlayOutEntityDestroy createRemovePacket() {
        return new PacketPlayOutEntityDestroy(entityId);
    }

    @Override
    protected PacketPlayOutEntityVelocity createVelocityPacket(double x, double y, double z) {
        return new PacketPlayOutEntityVelocity(entityId, new Vec3D(x, y, z));
    }

    /**
     * The packet is assembled by writing its fields into an unpooled buffer and decoding that
     * buffer with PacketPlayOutEntityTeleport.a. The order and types of the writes must therefore
     * match what that codec reads, or the decode misreads or throws.
     */
    @Override
    protected PacketPlayOutEntityTeleport createTeleportPacket(double x, double y, double z, float yaw, float pitch) {
        PacketDataSerializer pos = new PacketDataSerializer(Unpooled.buffer());
        pos.c(entityId);
        pos.a(x);
        pos.a(y);
        pos.a(z);
        pos.k(encodeRot(yaw));
        pos.k(0);
        pos.a(false);
        return PacketPlayOutEntityTeleport.a.decode(pos);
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
        return new PacketPlayOutEntity.PacketPlayOutRelEntityMoveLook(entityId,
                encodePos(deltaX), encodePos(deltaY), encodePos(deltaZ), encodeRot(yaw), (byte) 0, false);
    }

    /**
     * This uses the same buffer-then-decode technique: vehicleId first, then a count of 1, then
     * this entity's id. The count must equal the number of ids that follow it.
     */
    @Override
    protected PacketPlayOutMount createMountPacket(int vehicleId) {
        PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        mount.c(vehicleId);
        mount.c(1);
        mount.c(entityId);

        return PacketPlayOutMount.a.decode(mount);
    }

    /**
     * Mirror of createMountPacket: here this entity's id is written first, and the single
     * passengerId comes after the count.
     */
    @Override
    protected PacketPlayOutMount createPassengerPacket(int passengerId) {

        PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        mount.c(entityId);
        mount.c(1);
        mount.c(passengerId);

        return PacketPlayOutMount.a.decode(mount);
    }

    /**
     * The count written is passengers.size(), and one an() value follows for each element, so the
     * count and the ids always agree. An empty set yields a count of 0 and no ids.
     */
    protected PacketPlayOutMount createPassengerPacket(Set<net.minecraft.world.entity.Entity> passengers) {

        PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        mount.c(entityId);
        mount.c(passengers.size());

        for (net.minecraft.world.entity.Entity ent : passengers) {
            mount.c(ent.an());
        }

        return PacketPlayOutMount.a.decode(mount);
    }

    // Utils


    public static <T> void writeData(List<DataWatcher.c<?>> packetData, int id, DataWatcherSerializer<T> serializer, T val){
        // The shared type parameter ties the serializer to the value, so a mismatch fails at
        // compile time. Each call appends exactly one entry to packetData.
        DataWatcher.c<T> data = new DataWatcher.c<>(id, serializer, val);
        packetData.add(data);
    }
}
