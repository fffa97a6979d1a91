/*
 * Builds the client packets for an armor stand that exists only as packets. Its spawn set is a
 * spawn packet, a forced full metadata packet and an equipment packet holding a copy of the
 * wrapper's head item in slot EnumItemSlot.f. createDataPacket sends only dirty state unless
 * forced. It returns null when there is nothing to send.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3.virtual;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.Vector3f;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketListenerPlayOut;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

import org.bukkit.craftbukkit.v1_21_R3.inventory.CraftItemStack;
import org.bukkit.util.EulerAngle;

public class VirtualArmorStand extends VirtualEntity implements PacketArmorStand.PacketArmorStandEntityRenderer {

	public VirtualArmorStand(PacketArmorStand wrapper) {
		super(wrapper);
	}

	@Override
	public PacketArmorStand<VirtualArmorStand> getWrapper() {
		return (PacketArmorStand<VirtualArmorStand>) super.getWrapper();
	}

	@Override
	public Collection<Object> getSpawnPackets(AbstractPlayer target) {
		final PacketPlayOutSpawnEntity packetSpawn = createSpawnPacket();
		// Forcing makes the spawn carry every entry, whatever is dirty. It also clears the
		// wrapper's dirty state.
		final PacketPlayOutEntityMetadata packetData = createDataPacket(true);

		final List<Pair<EnumItemSlot, ItemStack>> equipmentList = Lists.newArrayList();

		// The equipment list holds only this single slot entry, built from a server-side copy of
		// getHeadItem().get().
		equipmentList.add(new Pair<>(EnumItemSlot.f,
				CraftItemStack.asNMSCopy(getWrapper().getHeadItem().get())));

		final PacketPlayOutEntityEquipment packetEquipment = new PacketPlayOutEntityEquipment(getEntityId(),
				equipmentList);

		return Lists.newArrayList(packetSpawn, packetData, packetEquipment);
	}

	@Override
	public PacketPlayOutSpawnEntity createSpawnPacket() {
		return createSpawnPacket(EntityTypes.f);
	}

	@Override
	public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
		// Returns null when nothing is dirty and force is false. Otherwise the dirty state is
		// cleared before building, so a returned packet that is never sent loses those changes.
		if (!getWrapper().isDirty() && !force) return null;
		getWrapper().clearDirty();

		List<DataWatcher.c<?>> buf = Lists.newArrayList();

		// A forced packet also writes fixed values at indices 0, 1 and 15, and isSmall selects the
		// index 15 byte.
		if (force) {
			boolean isSmall = getWrapper().isSmall();
			writeData(buf, 0, DataWatcherRegistry.a, (byte) (1 << 5));
			writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
			writeData(buf, 15, DataWatcherRegistry.a, isSmall ? (byte) (0x10 | 0x4 | 0x2 | 0x1) : (byte) 0x10);
		}

		// With force set, the block runs even when rotation is unchanged, and a null angle writes
		// nothing. EulerAngle is in radians and the entry is written in degrees, so an x of
		// Math.PI/2 becomes 90.
		getWrapper().getRotation().ifDirty((v) -> {
			final EulerAngle rot = getWrapper().getRotation().get();
			if (rot != null) {
				final Vector3f rotation = new Vector3f((float) Math.toDegrees(rot.getX()),
						(float) Math.toDegrees(rot.getY()), (float) Math.toDegrees(rot.getZ()));
				writeData(buf, 16, DataWatcherRegistry.n, rotation);
			}
		}, force);

		return new PacketPlayOutEntityMetadata(getEntityId(), buf);
	}

	/**
	 * Returns the same three packets as getSpawnPackets, without needing a target player, typed as
	 * client-bound packets.
	 */
	public Collection<Packet<PacketListenerPlayOut>> spawnAsMount() {
		final PacketPlayOutSpawnEntity packetSpawn = createSpawnPacket();
		final PacketPlayOutEntityMetadata packetData = createDataPacket(true);

		final List<Pair<EnumItemSlot, ItemStack>> equipmentList = Lists.newArrayList();

		equipmentList.add(new Pair<>(EnumItemSlot.f,
				CraftItemStack.asNMSCopy(getWrapper().getHeadItem().get())));

		final PacketPlayOutEntityEquipment packetEquipment = new PacketPlayOutEntityEquipment(getEntityId(),
				equipmentList);

		return Lists.newArrayList(packetSpawn, packetData, packetEquipment);
	}
}
