/*
 * Base class for packet-only entities. It turns a wrapper's location and ids into NMS spawn,
 * remove, velocity, teleport, relative move and look, and mount packets, and sends any of them to
 * a player's connection. Subclasses supply the entity type through createSpawnPacket and their
 * metadata through createDataPacket(force), filling the list with writeData. The default spawn set
 * is the spawn packet followed by a forced metadata packet. Every other packet reuses the
 * inherited entityId, so the client ties it to the spawned entity.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.virtual;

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

import org.bukkit.craftbukkit.v1_21_R4.entity.CraftPlayer;
import org.jetbrains.annotations.NotNull;
import org.joml.Vector3dc;

public abstract class VirtualEntity <T extends PacketEntity<?>> extends PacketEntityRenderer<T> {

	public VirtualEntity(T wrapper) {
		super(wrapper);
	}
	
	@Override
	public Collection<Object> getSpawnPackets(AbstractPlayer target) {
		PacketPlayOutSpawnEntity packetSpawn = createSpawnPacket();
		PacketPlayOutEntityMetadata packetData = this.createDataPacket(target, true);

		return Lists.newArrayList(packetSpawn, packetData);
	}
	
    /*
     * Renderer
     */
    @Override
    public void sendPacket(AbstractPlayer player, @NotNull Object object) {
    	// Anything that is not an NMS packet, null included, is dropped without being sent.
    	if (object instanceof Packet<?> packet) ((CraftPlayer)player.getBukkitEntity()).getHandle().f.b(packet);
    }
    
    @Override
    protected ClientboundBundlePacket bundlePackets(Object packets) {
    	// The argument must be a collection of game packets. The cast is unchecked, so a wrong
    	// element type fails later rather than here.
    	return new ClientboundBundlePacket((Collection<Packet<? super PacketListenerPlayOut>>) packets);
    }

	@Override
	protected abstract PacketPlayOutSpawnEntity createSpawnPacket();
	
	protected PacketPlayOutSpawnEntity createSpawnPacket(EntityTypes<?> entityType) {
        // Only the position comes from the wrapper; the angles and the extra data value are fixed
        // at zero. Subclasses that need a data value, as the falling block does, build their own
        // packet.
        Vector3dc location = getWrapper().getLocation().get();
		return new PacketPlayOutSpawnEntity(
				getEntityId(),
				getUniqueId(),
				location.x(), location.y(), location.z(),
				0f, 0f,
                entityType,
				0, Vec3D.c_2,
                0
		);
	}

	@Override
	protected abstract PacketPlayOutEntityMetadata createDataPacket(boolean force);
	
	@Override
    protected PacketPlayOutEntityMetadata createDataPacket(AbstractPlayer player, boolean force) {
		// The player is ignored, so every viewer gets the same metadata from the force-only
		// variant.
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
		// Absolute position with a zero movement delta and no relative flags
		Set<Relative> set = new HashSet<>();
		Vec3D delta = new Vec3D(0,0,0);
		
		PositionMoveRotation positionMoveRotation = new PositionMoveRotation(new Vec3D(x,y,z), delta, yaw, pitch);
		return new PacketPlayOutEntityTeleport(entityId, positionMoveRotation, set, false); 
	}	
	
	@Override
	protected PacketPlayOutEntity createRelativePosPacket(double deltaX, double deltaY, double deltaZ) {
		return new PacketPlayOutEntity.PacketPlayOutRelEntityMove(entityId, encodePos(deltaX), encodePos(deltaY), encodePos(deltaZ), false);
	}

	@Override
	protected PacketPlayOutEntity createRelativeRotPacket(float yaw, float pitch) {
		return new PacketPlayOutEntity.PacketPlayOutEntityLook(entityId, encodeRot(yaw), (byte) 0, false); // TODO pitch rotation on packetEntity???
	}
	
	@Override
	protected PacketPlayOutEntity createRelativePosRotPacket(double deltaX, double deltaY, double deltaZ, float yaw, float pitch) {	
		return new PacketPlayOutEntity.PacketPlayOutRelEntityMoveLook(entityId, encodePos(deltaX), encodePos(deltaY), encodePos(deltaZ),
				encodeRot(yaw), (byte) 0, false); // TODO pitch rotation on packetEntity???
	}

	@Override
	protected PacketPlayOutMount createMountPacket(int vehicleId) {
		// The packet is built by writing its wire form into a buffer and decoding it with the
		// packet's own codec, in the order vehicle id, passenger count, then each passenger id.
		// Here vehicleId is the vehicle and this entity is the single passenger.
		PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
		mount.c(vehicleId);
		mount.c(1);
		mount.c(entityId);		
		
		// Might be slower than manually calling all the setters but works fine so whatever
		return PacketPlayOutMount.a.decode(mount);
	}
	
	@Override
	protected PacketPlayOutMount createPassengerPacket(int passengerId) {
		
		// Mirror of createMountPacket: this entity is the vehicle and passengerId is its only
		// passenger.
		PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
		mount.c(entityId);
		mount.c(1);
		mount.c(passengerId);
		
		// Might be slower than manually calling all the setters but works fine so whatever
		return PacketPlayOutMount.a.decode(mount);		
	}

	protected PacketPlayOutMount createPassengerPacket(Set<Entity> passengers) {

		PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
		mount.c(entityId);
		// The count must equal the number of ids written after it, or decoding reads the wrong
		// values. An empty set writes count 0 and no ids.
		mount.c(passengers.size());
		for (Entity ent : passengers) {
			mount.c(ent.ao()); // passenger id
		}
		
		// Might be slower than manually calling all the setters but works fine so whatever
		return PacketPlayOutMount.a.decode(mount);		
	}

	/**
	 * Appends one metadata entry. The shared type parameter makes the compiler reject a value that
	 * does not match the serializer's type.
	 */
	public static <T> void writeData(List<DataWatcher.c<?>> packetData, int id, DataWatcherSerializer<T> serializer,
			T val) {
		var data = new DataWatcher.c<>(id, serializer, val);
		packetData.add(data);
	}



}
