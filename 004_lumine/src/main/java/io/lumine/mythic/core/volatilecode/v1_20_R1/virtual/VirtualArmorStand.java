/*
 * Renders a packet-only armor stand for clients by building spawn, metadata and equipment packets
 * from a PacketArmorStand wrapper, with no server-side entity behind them. Both getSpawnPackets
 * and spawnAsMount return the same three packets in the order spawn, metadata, equipment, so the
 * client has the entity id before its data and gear arrive. createDataPacket reads the wrapper's
 * dirty flags and then clears them, so later unforced calls send only what changed since the last
 * packet.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.virtual;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.netty.buffer.Unpooled;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.Vector3f;
import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketListenerPlayOut;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EnumItemSlot;

import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

public class VirtualArmorStand extends VirtualEntity implements PacketArmorStand.PacketArmorStandEntityRenderer {

	public VirtualArmorStand(PacketArmorStand wrapper) {
		super(wrapper);
	}

	@Override
	public PacketArmorStand<VirtualArmorStand> getWrapper() {
		// Narrows the base class's wrapper to the armor stand type with an unchecked cast, so
		// callers can reach its head item, rotation and size accessors directly.
		return (PacketArmorStand<VirtualArmorStand>) super.getWrapper();
	}

	@Override
	public Collection<Object> getSpawnPackets(AbstractPlayer target) {
		BukkitAdapter.adapt(target);
		PacketPlayOutSpawnEntity packetSpawn = this.createSpawnPacket();
		// Passing true writes every field whether it is dirty or not, so a newly spawned client
		// gets the full state; it also clears the wrapper's dirty flag as a side effect.
		PacketPlayOutEntityMetadata packetData = this.createDataPacket(true);
		List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> equipmentList = Lists.newArrayList();
		// Only one equipment slot is sent, paired with a server-side copy of the wrapper's head
		// item made by CraftItemStack.asNMSCopy.
		equipmentList.add(new Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>(EnumItemSlot.f, CraftItemStack.asNMSCopy(this.getWrapper().getHeadItem().get())));
		PacketPlayOutEntityEquipment packetEquipment = new PacketPlayOutEntityEquipment(this.getEntityId(), equipmentList);

		return Lists.newArrayList(packetSpawn, packetData, packetEquipment);
	}

	@Override
	public PacketPlayOutSpawnEntity createSpawnPacket() {
		return this.createSpawnPacket(EntityTypes.d);
	}

	@Override
	public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
		// Returns null when nothing changed and no full send was asked for, so callers must check
		// for null before sending.
		if (!this.getWrapper().isDirty() && !force) {
			return null;
		}
		// The flag is cleared before any writing, so it is reset even when the rotation step below
		// returns early on a null angle.
		this.getWrapper().clearDirty();
		PacketDataSerializer buf = new PacketDataSerializer(Unpooled.buffer());
		// The entity id leads the buffer, and the metadata entries follow it.
		buf.d(this.getEntityId());
		// Indices 0, 1 and 15 have no dirty tracking here, so they go out only on a forced packet;
		// the byte at index 15 depends only on whether the wrapper is small.
		if (force) {
			boolean isSmall = this.getWrapper().isSmall();
			VirtualEntity.writeData(buf, 0, DataWatcherRegistry.a, (byte) 0x20);
			VirtualEntity.writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
			VirtualEntity.writeData(buf, 15, DataWatcherRegistry.a, isSmall ? (byte) 0x17 : (byte) 0x10);
		}
		this.getWrapper().getRotation().ifDirty((value) -> {
			EulerAngle rot = this.getWrapper().getRotation().get();
			if (rot == null) return;
			// EulerAngle holds radians but the packet's Vector3f carries degrees, so an X angle of
			// π/2 is sent as 90.0f.
			Vector3f rotation = new Vector3f((float) Math.toDegrees(rot.getX()), (float) Math.toDegrees(rot.getY()), (float) Math.toDegrees(rot.getZ()));
			VirtualEntity.writeData(buf, 16, DataWatcherRegistry.m, rotation);
		}, force);
		// end-of-metadata marker
		buf.writeByte((byte) 0xff);
		return new PacketPlayOutEntityMetadata(buf);
	}

	/**
	 * Builds the same spawn, metadata and equipment bundle as getSpawnPackets, typed as game
	 * packets and taking no target player.
	 */
	public Collection<Packet<PacketListenerPlayOut>> spawnAsMount() {
		PacketPlayOutSpawnEntity packetSpawn = this.createSpawnPacket();
		PacketPlayOutEntityMetadata packetData = this.createDataPacket(true);
		List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> equipmentList = Lists.newArrayList();
		equipmentList.add(new Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>(EnumItemSlot.f, CraftItemStack.asNMSCopy(this.getWrapper().getHeadItem().get())));
		PacketPlayOutEntityEquipment packetEquipment = new PacketPlayOutEntityEquipment(this.getEntityId(), equipmentList);
		return Lists.newArrayList(packetSpawn, packetData, packetEquipment);
	}
}
