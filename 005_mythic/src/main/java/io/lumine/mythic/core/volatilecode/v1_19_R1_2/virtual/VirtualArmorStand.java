/*
 * Builds a server armor stand object and shows it to players only through packets. The constructor
 * configures the stand from the given options, then hands it to VirtualEntity through
 * setNMSEntity, which caches its id and the render distance that the base class uses to decide
 * which viewers see it. spawn sends one viewer the spawn, metadata and head-equipment packets in
 * that order. setHeadPose only changes the stand's stored state and sends nothing, so a new pose
 * reaches viewers through the next metadata packet built from the stand.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R1_2.virtual;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;

import java.util.List;

import net.minecraft.core.Vector3f;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.decoration.EntityArmorStand;
import net.minecraft.world.item.ItemStack;

import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_19_R1.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_19_R1.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.util.EulerAngle;

public class VirtualArmorStand extends VirtualEntity implements PacketArmorStand {

	/**
	 * The same object is registered with the base class, so ids, metadata and equipment in every
	 * packet come from it.
	 */
	private EntityArmorStand armorStandEntity;
	/**
	 * Read again by spawn each time a viewer is shown the stand, to resend the head item.
	 */
	private PacketArmorStandOptions options;

	public VirtualArmorStand(AbstractLocation location, PacketArmorStandOptions options) {
		this.armorStandEntity = createArmorStand(location, options);
		this.setNMSEntity(this.armorStandEntity);
		this.options = options;
	}

	private EntityArmorStand createArmorStand(AbstractLocation location, PacketArmorStandOptions options) {
		var nmsWorld = ((CraftWorld) BukkitAdapter.adapt(location.getWorld())).getHandle();

		EntityArmorStand armorStandEntity = new EntityArmorStand(nmsWorld, location.getX(), location.getY(), location.getZ());

		armorStandEntity.a(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
		armorStandEntity.j(true);
		armorStandEntity.e(true);

		// The head slot is filled only when a head item is given; spawn sends the head slot in its
		// own equipment packet either way.
		if (options.getHeadItem() != null)
			armorStandEntity.setItemSlot(EnumItemSlot.f, CraftItemStack.asNMSCopy(options.getHeadItem()), true);

		if(options.isSmall())
			armorStandEntity.a(true);
		if(options.isUpsideDown()) {
			// the "Dinnerbone" name makes the client render the entity upside down
			armorStandEntity.b(CraftChatMessage.fromStringOrNull("Dinnerbone"));
			armorStandEntity.n(false);
		}
		return armorStandEntity;
	}

	@Override
	public void spawn(AbstractPlayer target) {
		Player player = BukkitAdapter.adapt(target);

		// All three packets are built on the calling thread, and only the sending runs as an async
		// task.
		PacketPlayOutSpawnEntity packetSpawn = new PacketPlayOutSpawnEntity(getNmsEntity());
		PacketPlayOutEntityMetadata packetMetadata = new PacketPlayOutEntityMetadata(this.armorStandEntity.ae(), this.armorStandEntity.ai(), true);

		List<Pair<EnumItemSlot, ItemStack>> equipmentList = Lists.newArrayList();
		equipmentList.add(new Pair<EnumItemSlot, ItemStack>(EnumItemSlot.f, CraftItemStack.asNMSCopy(this.options.getHeadItem())));
		PacketPlayOutEntityEquipment packetEquipment = new PacketPlayOutEntityEquipment(this.armorStandEntity.ae(), equipmentList);

		Schedulers.async().run(() -> {
			((CraftPlayer) player).getHandle().b.a(packetSpawn);
			((CraftPlayer) player).getHandle().b.a(packetMetadata);
			((CraftPlayer) player).getHandle().b.a(packetEquipment);
		});
	}

	@Override
	public void setHeadPose(EulerAngle rot) {
		// EulerAngle holds radians and the rotation vector is given degrees, so each axis is
		// converted; for example 0.5π radians on X becomes 90 degrees.
		Vector3f rotation = new Vector3f((float) Math.toDegrees(rot.getX()), (float) Math.toDegrees(rot.getY()), (float) Math.toDegrees(rot.getZ()));
		this.armorStandEntity.a(rotation);
	}

}
