/*
 * Renders a packet-only dropped item for clients: it builds spawn and metadata packets from a
 * PacketItem wrapper and can send a pickup animation to a player. createDataPacket writes only the
 * wrapper fields whose values are dirty unless it is forced, and it clears the wrapper's dirty
 * flag each time it builds a packet. collect builds its packet on the calling thread and hands the
 * send to the server's main thread.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.virtual;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketItem;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.netty.buffer.Unpooled;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutCollect;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.world.entity.EntityTypes;

import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftItemStack;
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
		// The player's own entity id becomes the collector in the pickup packet, and the trailing
		// 1 is the count shown as picked up.
		int playerId = ((CraftPlayer) player).getHandle().af();
		PacketPlayOutCollect collectPacket = new PacketPlayOutCollect(this.getEntityId(), playerId, 1);
		// The send goes through Schedulers.sync(), so the packet goes out on the main server
		// thread rather than on the thread that called collect.
		Schedulers.sync().run(() -> ((CraftPlayer) player).getHandle().c.a((Packet<?>) collectPacket));
	}

	@Override
	public PacketPlayOutSpawnEntity createSpawnPacket() {
		return this.createSpawnPacket(EntityTypes.ad);
	}

	@Override
	public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
		if (!this.getWrapper().isDirty() && !force) {
			return null;
		}
		// The flag is cleared before serialising, so a second unforced call made straight
		// afterwards returns null.
		this.getWrapper().clearDirty();
		PacketDataSerializer buf = new PacketDataSerializer(Unpooled.buffer());
		buf.d(this.getEntityId());
		if (force) {
			VirtualEntity.writeData(buf, 0, DataWatcherRegistry.a, (byte) 0x20);
			VirtualEntity.writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
		}
		// Index 5 receives the negation of the wrapper's gravity value, so a hasGravity of true is
		// sent as false.
		this.getWrapper().getHasGravity().ifDirty((bool) -> VirtualEntity.writeData(buf, 5, DataWatcherRegistry.k, !bool), force);
		// The Bukkit stack is converted with CraftItemStack.asNMSCopy when it is written, so the
		// packet holds a server-side copy rather than the wrapper's own stack.
		this.getWrapper().getItem().ifDirty((itemStack) -> VirtualEntity.writeData(buf, 8, DataWatcherRegistry.h, CraftItemStack.asNMSCopy(itemStack)), force);
		// end-of-metadata marker
		buf.writeByte((byte) 0xff);
		return new PacketPlayOutEntityMetadata(buf);
	}
}
