/*
 * Shows a client-side falling block of a given BlockData at a block location, built on the base
 * viewer tracking. The entity comes from a constructor found by reflection, is centred half a
 * block into the location, and is registered with setNMSEntity. The spawn method, the update
 * method and both destroy methods are overridden: they send the falling block's own spawn packet,
 * move it by velocity or by teleport depending on distance, and send through Schedulers.async().
 */
package io.lumine.mythic.core.volatilecode.v1_19_R3.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.volatilecode.virtual.PacketFallingBlock;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.reflection.Reflector;

import java.lang.reflect.Constructor;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.network.protocol.game.PacketPlayOutEntityVelocity;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.EntityFallingBlock;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.BlockBell;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_19_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R3.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_19_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class VirtualFallingBlock extends VirtualEntity implements PacketFallingBlock {
	
	private final BlockData blockData;
	private EntityFallingBlock blockEntity;
	/**
	 * Looked up once when the class loads; if the constructor is missing, class loading fails with
	 * a RuntimeException.
	 */
	private static Constructor<?> refFallingBlock;
	
	static {
		try {
			refFallingBlock = Reflector.getConstructor(EntityFallingBlock.class, World.class, Double.class, Double.class, Double.class, IBlockData.class);
			refFallingBlock.setAccessible(true);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	public VirtualFallingBlock(BlockData blockData, AbstractLocation location) {
		this.blockData = blockData;
		blockEntity = this.createBlockEntity(blockData, location);
		this.blockEntity.e(true);
		this.setNMSEntity(blockEntity);
	}
	
	private EntityFallingBlock createBlockEntity(BlockData blockData, AbstractLocation location) {
		WorldServer nmsWorld = ((CraftWorld) BukkitAdapter.adapt(location.getWorld())).getHandle();
		IBlockData blockState = ((CraftBlockData) blockData).getState();
		try {
			// Adds 0.5 on each axis, so location (10, 64, -3) gives (10.5, 64.5, -2.5). Any
			// failure is printed and null is returned.
			return (EntityFallingBlock) refFallingBlock.newInstance(nmsWorld, location.getX() + 0.5, location.getY() + 0.5, location.getZ() + 0.5, blockState);
		} catch (Throwable ex) {
			ex.printStackTrace();
			return null;
		}
	}

	@Override
	public void spawn(AbstractPlayer target) {
		IBlockData blockState = ((CraftBlockData) blockData).getState();
		Player player = BukkitAdapter.adapt(target);

		// Repositions with yaw and pitch 0, then builds the spawn packet with
		// BlockBell.i(blockState) and blockEntity.i() as extra arguments, followed by a metadata
		// packet for the same id.
		getNmsEntity().a(getNmsEntity().dl(), getNmsEntity().dn(), getNmsEntity().dr(), 0.0f, 0.0f);
		PacketPlayOutSpawnEntity spawnItem = new PacketPlayOutSpawnEntity(blockEntity,
				BlockBell.i(blockState), blockEntity.i());
		PacketPlayOutEntityMetadata data = new PacketPlayOutEntityMetadata(blockEntity.af(), this.getNmsEntity().aj().c());

		Schedulers.async().run(() -> {
			((CraftPlayer) player).getHandle().b.a(spawnItem);
			((CraftPlayer) player).getHandle().b.a(data);
		});
	}

	@Override
	public void update(AbstractLocation location) {

		Entity nmsEntity = getNmsEntity();

		// The current coordinates must be read before a(...) below overwrites them, or the
		// distance would come out zero.
		double currentX = nmsEntity.dl();
		double currentY = nmsEntity.dn();
		double currentZ = nmsEntity.dr();

		// The same 0.5 offset as at creation keeps the block centred.
		double newX = location.getX() + 0.5;
		double newY = location.getY() + 0.5;
		double newZ = location.getZ() + 0.5;

		getNmsEntity().a(newX, newY, newZ, 0.0f, 0.0f);

		// The distance is squared, so the limit of 64 means under 8 blocks. For example, a move
		// from (10.5, 64.5, -2.5) to (13.5, 64.5, -2.5) gives 9 and is sent as velocity (3, 0, 0).
		double distance = (Math.pow(newX - currentX, 2) + Math.pow(newY - currentY, 2) + Math.pow(newZ - currentZ, 2));

		// Short moves are sent as velocity, longer ones as a teleport
		if(distance < 64) {
			AbstractVector currentVector = new AbstractVector(currentX, currentY, currentZ);
			AbstractVector newVector = new AbstractVector(newX, newY, newZ);

			// multiply(1) leaves the difference unchanged, so the velocity is the whole
			// displacement.
			AbstractVector velocity = newVector.subtract(currentVector)
					.multiply(1);

			PacketPlayOutEntityVelocity packetV = new PacketPlayOutEntityVelocity(
					nmsEntity.af(),
					new Vec3D(
							velocity.getX(),
							velocity.getY(),
							velocity.getZ()
					)
			);

			// Unlike the base update, neither sendData nor mounted is checked here; the packet
			// goes to every player in the map.
			Schedulers.async().run(() -> {
				for(AbstractPlayer player : players.keySet()) {
					((CraftPlayer)player.getBukkitEntity()).getHandle().b.a(packetV);
				}
			});
		} else {
			// The teleport packet reads its position from the entity, so that position is set to
			// the offset location before the packet is built.
			blockEntity.b(newX, newY, newZ);
			PacketPlayOutEntityMetadata packetData = new PacketPlayOutEntityMetadata(
					nmsEntity.af(), blockEntity.aj().c());

			PacketPlayOutEntityTeleport packetTeleport = new PacketPlayOutEntityTeleport(nmsEntity);

			Schedulers.async().run(() -> {
				for(AbstractPlayer player : players.keySet()) {
					((CraftPlayer)player.getBukkitEntity()).getHandle().b.a(packetData);
					((CraftPlayer)player.getBukkitEntity()).getHandle().b.a(packetTeleport);
				}
			});
		}
	}

	@Override
	public void destroy(AbstractPlayer target) {
		Player player = BukkitAdapter.adapt(target);
		// As in the base class, the viewer stays tracked but is marked hidden.
		players.put(target, false);
		PacketPlayOutEntityDestroy destroyPacket = 
				new PacketPlayOutEntityDestroy(blockEntity.af());
		Schedulers.async().run(() -> ((CraftPlayer)player).getHandle().b.a(destroyPacket));
	}

	@Override
	public void destroy() {
		// One async task is scheduled per player and the map is cleared at once. Each task holds
		// its own player, so clearing the map does not stop the sends.
		PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(this.blockEntity.af());
		for(AbstractPlayer player : players.keySet())
			Schedulers.async().run(() ->((CraftPlayer)player.getBukkitEntity()).getHandle().b.a(destroyPacket));
		players.clear();
	}
}
