/*
 * Shows a falling block to players through packets only, built from Bukkit block data through a
 * server constructor looked up by reflection. The entity is placed half a block past the given
 * location on each axis, and update applies the same offset. Viewer tracking, the render distance
 * and the viewer map come from VirtualEntity. This class replaces the base spawn, update and
 * destroy packets with ones that carry the block state, and it sends a velocity packet instead of
 * a teleport for short moves.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R1_2.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.volatilecode.virtual.PacketFallingBlock;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.reflection.Reflector;

import java.lang.reflect.Constructor;

import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.network.protocol.game.PacketPlayOutEntityVelocity;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.EntityFallingBlock;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.BlockBell;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R1.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class VirtualFallingBlock extends VirtualEntity implements PacketFallingBlock {

	/**
	 * Kept so spawn can derive the block state that goes into the spawn packet.
	 */
	private final BlockData blockData;
	private EntityFallingBlock blockEntity;
	/**
	 * Looked up once when the class loads; if the lookup fails, the RuntimeException thrown from
	 * the static block makes class initialisation fail, so no instance can be created.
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
		this.blockEntity = createBlockEntity(blockData, location);
		this.blockEntity.e(true);
		setNMSEntity(this.blockEntity);
	}

	private EntityFallingBlock createBlockEntity(BlockData blockData, AbstractLocation location) {
		var nmsWorld = ((CraftWorld) BukkitAdapter.adapt(location.getWorld())).getHandle();
		IBlockData blockState = ((CraftBlockData) blockData).getState();
		try {
			// Each coordinate is offset by 0.5; a location of 10, 64, -3 places the entity at
			// 10.5, 64.5, -2.5.
			EntityFallingBlock entity = (EntityFallingBlock) refFallingBlock.newInstance(nmsWorld, location.getX() + 0.5, location.getY() + 0.5, location.getZ() + 0.5, blockState);
			return entity;
		} catch (Throwable ex) {
			ex.printStackTrace();
			return null;
		}
	}

	@Override
	public void spawn(AbstractPlayer abstracttarget) {
		IBlockData blockState = ((CraftBlockData) this.blockData).getState();
		Player target = BukkitAdapter.adapt(abstracttarget);
		// Rotation is reset to 0, 0 at the current position before the spawn packet reads the
		// entity.
		getNmsEntity().a(getNmsEntity().df(), getNmsEntity().dh(), getNmsEntity().dl(), 0, 0);
		PacketPlayOutSpawnEntity spawnItem = new PacketPlayOutSpawnEntity(this.blockEntity, BlockBell.i(blockState), this.blockEntity.h());

		PacketPlayOutEntityMetadata data = new PacketPlayOutEntityMetadata(this.blockEntity.ae(), getNmsEntity().ai(), true);

		Schedulers.async().run(() -> {
			((CraftPlayer) target).getHandle().b.a(spawnItem);
			((CraftPlayer) target).getHandle().b.a(data);
		});
	}

	@Override
	public void update(AbstractLocation location) {
		Entity nmsEntity = getNmsEntity();

		double currentX = nmsEntity.df(), currentY = nmsEntity.dh(), currentZ = nmsEntity.dl();
		// The new position gets the same half-block offset as at construction.
		double newX = location.getX() + 0.5, newY = location.getY() + 0.5, newZ = location.getZ() + 0.5;

		// The entity moves before any packet is built; the old coordinates stay in locals for the
		// distance check.
		getNmsEntity().a(newX, newY, newZ, 0, 0);

		// This is a squared distance, so a limit of 64 sends moves shorter than 8 blocks as
		// velocity and longer ones as metadata plus teleport. Moving from 10.5 to 13.5 on X gives
		// 9, which is sent as a velocity of 3, 0, 0.
		double distance = Math.pow(newX - currentX, 2) + Math.pow(newY - currentY, 2) + Math.pow(newZ - currentZ, 2);
		if (distance < 64.0D) {
			AbstractVector currentVector = new AbstractVector(currentX, currentY, currentZ);
			AbstractVector newVector = new AbstractVector(newX, newY, newZ);
			// multiply(1) leaves the difference unchanged, so the whole displacement is sent as
			// one velocity.
			AbstractVector velocity = newVector.subtract(currentVector).multiply(1);
			PacketPlayOutEntityVelocity packetV = new PacketPlayOutEntityVelocity(nmsEntity.ae(), new Vec3D(velocity.getX(), velocity.getY(), velocity.getZ()));

			Schedulers.async().run(() -> {
				for (AbstractPlayer player : this.players.keySet()) {
					((CraftPlayer) player.getBukkitEntity()).getHandle().b.a(packetV);
				}
			});
		} else {
			// This repositions the entity using the coordinates with the half-block offset
			// before the teleport packet is built.
			this.blockEntity.b(newX, newY, newZ);
			// On this path metadata goes out with every teleport, whereas the base update sends it
			// only once.
			PacketPlayOutEntityMetadata packetData = new PacketPlayOutEntityMetadata(nmsEntity.ae(), blockEntity.ai(), true);
			PacketPlayOutEntityTeleport packetTeleport = new PacketPlayOutEntityTeleport(nmsEntity);
			Schedulers.async().run(() -> {
				for (AbstractPlayer player : this.players.keySet()) {
					((CraftPlayer) player.getBukkitEntity()).getHandle().b.a(packetData);
					((CraftPlayer) player.getBukkitEntity()).getHandle().b.a(packetTeleport);
				}
			});
		}
	}

	@Override
	public void destroy(AbstractPlayer abstracttarget) {
		Player target = BukkitAdapter.adapt(abstracttarget);
		// As in the base class, the viewer stays in the map, marked not spawned, so distance
		// checks can spawn it again.
		this.players.put(abstracttarget, false);
		// Uses the block entity's id, which is the same entity that was given to setNMSEntity.
		PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(new int[] { this.blockEntity.ae() });
		Schedulers.async().run(() -> ((CraftPlayer) target).getHandle().b.a(destroyPacket));
	}

	@Override
	public void destroy() {
		// Each viewer gets its own async task, and the map is cleared after the tasks are
		// scheduled.
		PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(new int[] { this.blockEntity.ae() });

		for (AbstractPlayer player : this.players.keySet()) {
			Schedulers.async().run(() -> ((CraftPlayer) player.getBukkitEntity()).getHandle().b.a(destroyPacket));
		}

		this.players.clear();
	}
}
