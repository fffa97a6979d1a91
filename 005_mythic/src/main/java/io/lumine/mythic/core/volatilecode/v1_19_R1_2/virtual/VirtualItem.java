/*
 * Shows a dropped item to players through packets only, using a server item entity created from a
 * Bukkit item stack. VirtualEntity supplies viewer tracking, spawning and destroying. This class
 * adds a pickup animation toward one player and an update that changes the displayed stack and
 * moves the entity.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R1_2.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketItem;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;

import net.minecraft.network.protocol.game.PacketPlayOutCollect;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.world.entity.item.EntityItem;

import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_19_R1.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class VirtualItem extends VirtualEntity implements PacketItem {

	private EntityItem itemEntity;

	public VirtualItem(ItemStack itemStack, AbstractLocation location) {
		this.itemEntity = createItemEntity(itemStack, location);
		this.itemEntity.e(true);
		this.setNMSEntity(this.itemEntity);
	}

	private EntityItem createItemEntity(ItemStack itemStack, AbstractLocation location) {
		var nmsWorld = ((CraftWorld) BukkitAdapter.adapt(location.getWorld())).getHandle();
		return new EntityItem(nmsWorld, location.getX(), location.getY(), location.getZ(), CraftItemStack.asNMSCopy(itemStack));
	}

	@Override
	public void collect(AbstractPlayer abstracttarget) {
		Player target = BukkitAdapter.adapt(abstracttarget);
		int playerId = ((CraftPlayer) target).getHandle().ae();
		// The collect packet holds the item's id, the collecting player's id and an amount of 1,
		// and it is sent only to that player.
		PacketPlayOutCollect spawnItem = new PacketPlayOutCollect(this.itemEntity.ae(), playerId, 1);
		Schedulers.async().run(() -> ((CraftPlayer) target).getHandle().b.a(spawnItem));
	}

	@Override
	public void update(ItemStack itemStack, AbstractLocation location) {
		// The stack is replaced before the metadata packet is built, so the packet carries the new
		// stack; unlike the base update, this sends metadata on every call.
		this.itemEntity.a(CraftItemStack.asNMSCopy(itemStack));

		// Unlike the base update, this keeps the location's pitch.
		this.itemEntity.a(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
		PacketPlayOutEntityMetadata packetData = new PacketPlayOutEntityMetadata(this.itemEntity.ae(), this.itemEntity.ai(), true);
		PacketPlayOutEntityTeleport packetTeleport = new PacketPlayOutEntityTeleport(this.itemEntity);

		Schedulers.async().run(() -> {
			// Every key in the viewer map receives both packets, spawned or not.
			for (AbstractPlayer player : this.players.keySet()) {
				((CraftPlayer) player.getBukkitEntity()).getHandle().b.a(packetData);
				((CraftPlayer) player.getBukkitEntity()).getHandle().b.a(packetTeleport);
			}
		});
	}
}
