/*
 * Shows a block to chosen players as a packet-only falling-block entity. A reflected constructor
 * builds the server entity from the Bukkit block data, offsetting each coordinate by 0.5.
 * setNMSEntity then registers it with the VirtualEntity base, which tracks viewers and drives
 * spawning by distance. This class overrides the spawn, update and destroy paths. Short moves are
 * sent as velocity packets, and longer ones as metadata plus a teleport. All sends run through the
 * async scheduler.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R2.virtual;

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
import org.bukkit.craftbukkit.v1_19_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R2.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_19_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class VirtualFallingBlock extends VirtualEntity implements PacketFallingBlock {

	/**
	 * The constructor is looked up once, when the class loads. If it cannot be found, a
	 * RuntimeException is thrown and the class fails to initialise.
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

	/**
	 * Kept so the block state can be read again on every spawn.
	 */
	private final BlockData blockData;

	private EntityFallingBlock blockEntity;

	public VirtualFallingBlock(BlockData blockData, AbstractLocation location) {
		this.blockData = blockData;
		this.blockEntity = createBlockEntity(blockData, location);
		// This runs on the result of createBlockEntity before the base class ever sees the entity.
		this.blockEntity.e(true);
		setNMSEntity(blockEntity);
	}

	private EntityFallingBlock createBlockEntity(BlockData blockData, AbstractLocation location) {
		WorldServer nmsWorld = ((CraftWorld) BukkitAdapter.adapt(location.getWorld())).getHandle();
		IBlockData blockState = ((CraftBlockData) blockData).getState();

		try {
			// Each coordinate gets 0.5 added. For example, (10, 64, -3) becomes (10.5, 64.5,
			// -2.5).
			return (EntityFallingBlock) refFallingBlock.newInstance(nmsWorld, location.getX() + 0.5, location.getY() + 0.5, location.getZ() + 0.5, blockState);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		// The stack trace is printed and null is returned when the reflective call throws.
		return null;
	}

	@Override
	public void spawn(AbstractPlayer target)
	{
		IBlockData blockState = ((CraftBlockData) blockData).getState();
		Player player = BukkitAdapter.adapt(target);
		getNmsEntity().a(getNmsEntity().dk(), getNmsEntity().dm(), getNmsEntity().dq(), 0, 0);
		// The block state read from blockData is passed into the spawn packet's extra argument.
		PacketPlayOutSpawnEntity spawnItem = new PacketPlayOutSpawnEntity(blockEntity, BlockBell.i(blockState), blockEntity.h());
		PacketPlayOutEntityMetadata data = new PacketPlayOutEntityMetadata(blockEntity.ah(), getNmsEntity().al().c());
		Schedulers.async().run(() -> {
			((CraftPlayer) player).getHandle().b.a((Packet) spawnItem);
			((CraftPlayer) player).getHandle().b.a((Packet) data);
		});
	}

	@Override
	public void update(AbstractLocation location)
	{
		Entity nmsEntity = getNmsEntity();
		double currentX = nmsEntity.dk();
		double currentY = nmsEntity.dm();
		double currentZ = nmsEntity.dq();
		// The same 0.5 offset as at creation keeps the old and new positions comparable.
		double newX = location.getX() + 0.5;
		double newY = location.getY() + 0.5;
		double newZ = location.getZ() + 0.5;
		getNmsEntity().a(newX, newY, newZ, 0, 0);
		// The squared distance is compared against 64, which is a straight-line distance of 8
		// blocks.
		double distance = Math.pow(newX - currentX, 2.0) + Math.pow(newY - currentY, 2.0) + Math.pow(newZ - currentZ, 2.0);
		// Short moves are sent as velocity, longer ones as a teleport
		if (distance < 64)
		{
			AbstractVector currentVector = new AbstractVector(currentX, currentY, currentZ);
			AbstractVector newVector = new AbstractVector(newX, newY, newZ);
			// multiply(1) leaves the difference unchanged, so the velocity equals the raw position
			// delta.
			AbstractVector velocity = newVector.subtract(currentVector).multiply(1);
			PacketPlayOutEntityVelocity packetV = new PacketPlayOutEntityVelocity(nmsEntity.ah(), new Vec3D(velocity.getX(), velocity.getY(), velocity.getZ()));
			Schedulers.async().run(() -> {
				for (AbstractPlayer player : players.keySet()) ((CraftPlayer) player.getBukkitEntity()).getHandle().b.a((Packet) packetV);
			});
		}
		else
		{
			this.blockEntity.b(newX, newY, newZ);
			// On the teleport path, a fresh metadata packet is sent ahead of the teleport to every
			// tracked player.
			PacketPlayOutEntityMetadata packetData = new PacketPlayOutEntityMetadata(nmsEntity.ah(), blockEntity.al().c());
			PacketPlayOutEntityTeleport packetTeleport = new PacketPlayOutEntityTeleport(nmsEntity);
			Schedulers.async().run(() -> {
				for (AbstractPlayer player : players.keySet())
				{
					((CraftPlayer) player.getBukkitEntity()).getHandle().b.a((Packet) packetData);
					((CraftPlayer) player.getBukkitEntity()).getHandle().b.a((Packet) packetTeleport);
				}
			});
		}
	}

	@Override
	public void destroy(AbstractPlayer target)
	{
		final Player player = BukkitAdapter.adapt(target);
		// As in the base class, the player stays tracked but is marked not spawned.
		this.players.put(target, false);
		PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(new int[] {blockEntity.ah()});
		Schedulers.async().run(() -> ((CraftPlayer) player).getHandle().b.a((Packet) destroyPacket));
	}

	@Override
	public void destroy()
	{
		PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(new int[] {blockEntity.ah()});
		for (AbstractPlayer player : players.keySet()) Schedulers.async().run(() -> ((CraftPlayer) player.getBukkitEntity()).getHandle().b.a((Packet) destroyPacket));
		this.players.clear();
	}
}
