/*
 * Renders an item entity that exists only as packets. Spawning uses the base helper, metadata is
 * built from the wrapper's properties, and collect sends a PacketPlayOutCollect to one player.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.virtual;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketItem;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;

import java.util.List;

import net.minecraft.network.protocol.game.PacketPlayOutCollect;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.world.entity.EntityTypes;

import org.bukkit.craftbukkit.v1_21_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R1.inventory.CraftItemStack;
import org.bukkit.entity.Player;

public class VirtualItem extends VirtualEntity implements PacketItem.PacketItemEntityRenderer {

	public VirtualItem(PacketItem wrapper) {
		super(wrapper);
	}

	@Override
	public PacketItem<VirtualItem> getWrapper() {
		return (PacketItem<VirtualItem>) super.getWrapper();
	}

	@Override
	public void collect(AbstractPlayer target) {
		Player player = BukkitAdapter.adapt(target);
		// The player's an() value becomes the second id in the collect packet, after this entity's
		// id, with 1 as the last argument.
		int playerId = ((CraftPlayer) player).getHandle().an();
		PacketPlayOutCollect collectPacket = new PacketPlayOutCollect(this.getEntityId(), playerId, 1);

		// The packet is built on the calling thread and handed to c.b from the async scheduler.
		Schedulers.async().run(() -> ((CraftPlayer) player).getHandle().c.b(collectPacket));
	}

	@Override
	public PacketPlayOutSpawnEntity createSpawnPacket() {
		return this.createSpawnPacket(EntityTypes.ag);
	}

	@Override
	public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
		// With force off and a clean wrapper, null is returned, so callers must treat null as
		// nothing to send. The wrapper's dirty flag is cleared before its properties are read.
		if (!this.getWrapper().isDirty() && !force) {
			return null;
		}
		this.getWrapper().clearDirty();

		List<DataWatcher.c<?>> buf = Lists.newArrayList();

		// Indices 0 and 1 are written only on forced builds, such as the one getSpawnPackets
		// makes. Index 5 below receives the negation of hasGravity, so true is written as false.
		if (force) {
			writeData(buf, 0, DataWatcherRegistry.a, (byte) 32); // Invis
			writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
		}

		// Gravity
		this.getWrapper().getHasGravity().ifDirty(bool -> writeData(buf, 5, DataWatcherRegistry.k, !bool), force);

		// Item
		this.getWrapper().getItem().ifDirty(itemStack -> writeData(buf, 8, DataWatcherRegistry.h, CraftItemStack.asNMSCopy(itemStack)), force);

		return new PacketPlayOutEntityMetadata(this.getEntityId(), buf);
	}
}
