/*
 * Shows a dropped item to chosen players as a packet-only entity. The constructor builds a server
 * item entity from a copy of the Bukkit stack and registers it with the VirtualEntity base, which
 * tracks viewers and spawns by distance. update swaps the item and position, then sends metadata
 * and a teleport to all tracked players. collect sends one player a pickup packet aimed at
 * themselves.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R2.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketItem;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutCollect;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.item.EntityItem;

import org.bukkit.craftbukkit.v1_19_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_19_R2.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class VirtualItem extends VirtualEntity implements PacketItem {

	private EntityItem itemEntity;

	public VirtualItem(ItemStack itemStack, AbstractLocation location)
	{
		this.itemEntity = createItemEntity(itemStack, location);
		// This runs before setNMSEntity, so the entity already carries the change when the base
		// captures it.
		this.itemEntity.e(true);
		this.setNMSEntity(itemEntity);
	}

	private EntityItem createItemEntity(ItemStack itemStack, AbstractLocation location)
	{
		WorldServer nmsWorld = ((CraftWorld) BukkitAdapter.adapt(location.getWorld())).getHandle();
		return new EntityItem(nmsWorld, location.getX(), location.getY(), location.getZ(), CraftItemStack.asNMSCopy(itemStack));
	}

	@Override
	public void collect(AbstractPlayer target)
	{
		// The pickup packet goes only to the target, so other viewers see no animation. The player
		// also stays in the tracking map.
		Player player = BukkitAdapter.adapt(target);
		int playerId = ((CraftPlayer) player).getHandle().ah();
		// The pair is the item's id and the player's id, with a count of 1.
		PacketPlayOutCollect spawnItem = new PacketPlayOutCollect(itemEntity.ah(), playerId, 1);
		Schedulers.async().run(() -> ((CraftPlayer) player).getHandle().b.a((Packet) spawnItem));
	}

	@Override
	public void update(ItemStack itemStack, AbstractLocation location)
	{
		// A copy of the Bukkit stack is set on the entity, so later changes to the stack passed in
		// do not reach the packets.
		itemEntity.a(CraftItemStack.asNMSCopy(itemStack));
		itemEntity.a(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
		PacketPlayOutEntityMetadata packetData = new PacketPlayOutEntityMetadata(itemEntity.ah(), itemEntity.al().c());
		PacketPlayOutEntityTeleport packetTeleport = new PacketPlayOutEntityTeleport(itemEntity);
		// The metadata and teleport packets are built before scheduling, so each send carries the
		// state from this call. They go to every tracked player, spawned or not.
		Schedulers.async().run(() -> {
			for (AbstractPlayer player : players.keySet())
			{
				((CraftPlayer) player.getBukkitEntity()).getHandle().b.a((Packet) packetData);
				((CraftPlayer) player.getBukkitEntity()).getHandle().b.a((Packet) packetTeleport);
			}
		});
	}
}
