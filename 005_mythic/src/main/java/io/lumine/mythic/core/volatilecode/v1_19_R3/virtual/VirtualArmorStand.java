/*
 * Shows a client-side armor stand: a server entity object is built from the location and options,
 * but players see it only through packets. The constructor builds and configures the stand, then
 * registers it with the base class, which tracks viewers and sends movement. This class adds the
 * head item as an equipment packet at spawn and lets the head pose change, with the new pose
 * reaching viewers on the next base update.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R3.virtual;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.Vector3f;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketListenerPlayOut;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.decoration.EntityArmorStand;
import net.minecraft.world.item.ItemStack;

import org.bukkit.craftbukkit.v1_19_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_19_R3.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_19_R3.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.util.EulerAngle;

public class VirtualArmorStand extends VirtualEntity implements PacketArmorStand {
	
	private EntityArmorStand armorStandEntity;
	/**
	 * Kept because each spawn reads the head item again to build the equipment packet.
	 */
	private PacketArmorStand.PacketArmorStandOptions options;

	public VirtualArmorStand(AbstractLocation location, PacketArmorStand.PacketArmorStandOptions options) {
		
		this.armorStandEntity = createArmorStand(location, options);
		this.setNMSEntity(armorStandEntity);
		this.options = options;
	}
	
	/**
	 * Positions the stand with a(...) using the location's yaw and pitch, and also passes the yaw
	 * to f, s and r. The calls that follow set its state before any packet copies it.
	 */
	private EntityArmorStand createArmorStand(AbstractLocation location, PacketArmorStand.PacketArmorStandOptions options) {
		WorldServer nmsWorld = ((CraftWorld) BukkitAdapter.adapt(location.getWorld())).getHandle();
		EntityArmorStand armorStandEntity = new EntityArmorStand(nmsWorld, location.getX(), location.getY(), location.getZ());
		armorStandEntity.a(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
		armorStandEntity.f(location.getYaw());
		armorStandEntity.s(location.getYaw());
		armorStandEntity.r(location.getYaw());
		armorStandEntity.j(true);
		armorStandEntity.e(true);
		armorStandEntity.u(true);
		if(options.getHeadItem() != null) {
			armorStandEntity.setItemSlot(EnumItemSlot.f, CraftItemStack.asNMSCopy(options.getHeadItem()), true);
		}
		if(options.isSmall()) {
			armorStandEntity.t(true);
		}
		if(options.isUpsideDown()) {
			// Clients render an entity named Dinnerbone upside down, which is how isUpsideDown
			// takes effect.
			armorStandEntity.b(CraftChatMessage.fromStringOrNull("Dinnerbone"));
			armorStandEntity.n(false);
		}
		return armorStandEntity;
	}

	/**
	 * Unlike the base spawn, this does not reposition the stand first. The spawn, metadata and
	 * head-slot equipment packets are built on the calling thread and sent in that order through
	 * Schedulers.ensureAsync; viewer tracking stays with the base class.
	 */
	@Override
	public void spawn(AbstractPlayer target) {
		Player player = BukkitAdapter.adapt(target);
		PacketPlayOutSpawnEntity packetSpawn = new PacketPlayOutSpawnEntity(getNmsEntity());
		PacketPlayOutEntityMetadata packetData = new PacketPlayOutEntityMetadata(this.getNmsEntity().af(), this.getNmsEntity().aj().c());
		List<Pair<EnumItemSlot, ItemStack>> equipmentList = Lists.newArrayList();
		equipmentList.add(new Pair<>(EnumItemSlot.f, CraftItemStack.asNMSCopy(options.getHeadItem())));
		PacketPlayOutEntityEquipment packetEquipment = new PacketPlayOutEntityEquipment(armorStandEntity.af(), equipmentList);
		
		Schedulers.ensureAsync(() -> {
			((CraftPlayer) player).getHandle().b.a(packetSpawn);
			((CraftPlayer) player).getHandle().b.a(packetData);
			((CraftPlayer) player).getHandle().b.a(packetEquipment);
		});
	}
	
	/**
	 * Builds the same three packets as spawn but returns them unsent, in spawn, metadata,
	 * equipment order, and records no viewer.
	 */
	public Collection<Packet<PacketListenerPlayOut>> spawnAsMount() {
		PacketPlayOutSpawnEntity packetSpawn = new PacketPlayOutSpawnEntity(getNmsEntity());
		PacketPlayOutEntityMetadata packetData = new PacketPlayOutEntityMetadata(this.getNmsEntity().af(), this.getNmsEntity().aj().c());
		List<Pair<EnumItemSlot, ItemStack>> equipmentList = Lists.newArrayList();
		equipmentList.add(new Pair<>(EnumItemSlot.f, CraftItemStack.asNMSCopy(options.getHeadItem())));
		PacketPlayOutEntityEquipment packetEquipment = new PacketPlayOutEntityEquipment(armorStandEntity.af(), equipmentList);
		return Lists.newArrayList(packetSpawn, packetData, packetEquipment);
	}

	/**
	 * EulerAngle is in radians and the stand takes degrees, so π/2 on X becomes 90. Setting
	 * sendData makes the next base update send one metadata packet.
	 */
	@Override
	public void setHeadPose(EulerAngle rot) {
		Vector3f rotation = new Vector3f(
				(float)Math.toDegrees(rot.getX()),
				(float)Math.toDegrees(rot.getY()),
				(float)Math.toDegrees(rot.getZ())
		);
		armorStandEntity.a(rotation);
		this.sendData = true;
	}
}
