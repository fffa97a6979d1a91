/*
 * Base renderer that turns a packet-only entity into server protocol packets for its entity id and
 * UUID, with subclasses supplying the spawn and metadata packets. Spawning produces a spawn packet
 * followed by a metadata packet built with force set. Movement goes out either as an absolute
 * teleport or as relative move and look packets, with rotations passed through encodeRot and
 * deltas through encodePos. Mount packets are built from buffers filled by hand. sendPacket
 * forwards only objects that are protocol packets.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.virtual;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntity;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntityRenderer;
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

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.jetbrains.annotations.NotNull;
import org.joml.Vector3dc;

public abstract class VirtualEntity<T extends PacketEntity<?>> extends PacketEntityRenderer<T> {
    public VirtualEntity(T wrapper) {
        super(wrapper);
    }

    @Override
    public Collection<Object> getSpawnPackets(AbstractPlayer target) {
        PacketPlayOutSpawnEntity packetSpawn = createSpawnPacket();
        // The per-viewer overload is used, but here it passes only force on, so every viewer gets
        // the same data packet.
        PacketPlayOutEntityMetadata packetData = createDataPacket(target, true);
        return Lists.newArrayList(packetSpawn, packetData);
    }

    @Override
    public void sendPacket(AbstractPlayer player, @NotNull Object object) {
        // Objects that are not packets are skipped without notice. Packets go to the target's
        // server-side handle, which requires the Bukkit entity to be a CraftPlayer.
        if (object instanceof Packet<?> packet) {
            ((CraftPlayer) player.getBukkitEntity()).getHandle().c.b(packet);
        }
    }

    @Override
    protected ClientboundBundlePacket bundlePackets(Object packets) {
        // The argument must be a Collection, and its elements are not checked here.
        return new ClientboundBundlePacket((Collection) packets);
    }

    @Override
    protected abstract PacketPlayOutSpawnEntity createSpawnPacket();

    /**
     * Helper for subclasses. It reads the wrapper's location, which must hold a Vector3dc, and
     * fixes the remaining numeric arguments at 0 along with Vec3D.b.
     */
    protected PacketPlayOutSpawnEntity createSpawnPacket(EntityTypes entityType) {
        Vector3dc location = (Vector3dc) getWrapper().getLocation().get();
        return new PacketPlayOutSpawnEntity(getEntityId(), getUniqueId(), location.x(), location.y(), location.z(), 0, 0, entityType, 0, Vec3D.b, 0);
    }

    @Override
    protected abstract PacketPlayOutEntityMetadata createDataPacket(boolean force);

    @Override
    protected PacketPlayOutEntityMetadata createDataPacket(AbstractPlayer player, boolean force) {
        return createDataPacket(force);
    }

    @Override
    protected PacketPlayOutEntityDestroy createRemovePacket() {
        // Removes only this entity's id.
        return new PacketPlayOutEntityDestroy(new int[]{entityId});
    }

    @Override
    protected PacketPlayOutEntityVelocity createVelocityPacket(double x, double y, double z) {
        return new PacketPlayOutEntityVelocity(entityId, new Vec3D(x, y, z));
    }

    @Override
    protected PacketPlayOutEntityTeleport createTeleportPacket(double x, double y, double z, float yaw, float pitch) {
        // The buffer is filled in a fixed order (id, x, y, z, encoded yaw, 0, false) and the
        // packet is built from it, so reordering these calls changes what is read back.
        PacketDataSerializer pos = new PacketDataSerializer(Unpooled.buffer());
        pos.c(entityId);
        pos.a(x);
        pos.a(y);
        pos.a(z);
        pos.k(encodeRot(yaw));
        pos.k(0);
        pos.a(false); // Grounded
        return new PacketPlayOutEntityTeleport(pos);
    }

    @Override
    protected PacketPlayOutEntity createRelativePosPacket(double deltaX, double deltaY, double deltaZ) {
        // Takes deltas rather than absolute coordinates, so callers must pass the change since the
        // last position the viewer was sent.
        return new PacketPlayOutEntity.PacketPlayOutRelEntityMove(entityId,
                encodePos(deltaX),
                encodePos(deltaY),
                encodePos(deltaZ),
                false);
    }

    @Override
    protected PacketPlayOutEntity createRelativeRotPacket(float yaw, float pitch) {
        return new PacketPlayOutEntity.PacketPlayOutEntityLook(entityId,
                encodeRot(yaw),
                (byte) 0,
                false);
    }

    @Override
    protected PacketPlayOutEntity createRelativePosRotPacket(double deltaX, double deltaY, double deltaZ, float yaw, float pitch) {
        return new PacketPlayOutEntity.PacketPlayOutRelEntityMoveLook(entityId,
                encodePos(deltaX),
                encodePos(deltaY),
                encodePos(deltaZ),
                encodeRot(yaw),
                (byte) 0,
                false);
    }

    @Override
    protected PacketPlayOutMount createMountPacket(int vehicleId) {
        // Puts this entity as the single passenger of vehicleId: the buffer gets the vehicle id, a
        // count of 1, then this entity's id.
        PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        mount.c(vehicleId);
        mount.c(1);
        mount.c(entityId);
        return new PacketPlayOutMount(mount);
    }

    @Override
    protected PacketPlayOutMount createPassengerPacket(int passengerId) {
        // This is the mirror of createMountPacket: this entity is the vehicle and passengerId is
        // its only listed passenger.
        PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        mount.c(entityId);
        mount.c(1);
        mount.c(passengerId);
        return new PacketPlayOutMount(mount);
    }

    protected PacketPlayOutMount createPassengerPacket(Set<Entity> passengers) {
        PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        mount.c(entityId);
        // The count comes from the set size before the loop, so the set must not change while the
        // ids are added.
        mount.c(passengers.size());
        for (Entity ent : passengers) {
            mount.c(ent.aj());
        }
        return new PacketPlayOutMount(mount);
    }

    /**
     * Passes the index, then serializedId, then the value through the serializer, in that order,
     * into the given buffer.
     */
    public static <T> void writeData(PacketDataSerializer byteBuf, int id, DataWatcherSerializer<T> serializer, T val) {
        int serializedId = DataWatcherRegistry.b(serializer);
        byteBuf.k(id);
        byteBuf.c(serializedId);
        serializer.a(byteBuf, val);
    }

}
