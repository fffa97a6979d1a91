/*
 * Sits in one player's Netty pipeline and runs every packet through two PacketInterceptor
 * instances, one for outgoing writes and one for incoming reads. For outgoing packets, mount
 * packets gain the attached hologram ids as passengers and entity metadata gets its glow bit set
 * for this viewer. After an entity-destroy packet is written, a MythicRemoveEntityPacket event
 * fires for each id it carries. Incoming block-dig packets are hooked only after
 * enablePlayerActionEvent is called. A null from either interceptor means the packet is not passed
 * on.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.packets;

import io.lumine.mythic.api.adapters.AbstractDirection;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicRemoveEntityPacket;
import io.lumine.mythic.bukkit.events.PlayerActionPacketEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.glow.GlowData;
import io.lumine.mythic.core.glow.GlowManager;
import io.lumine.mythic.core.volatilecode.v1_20_R3.VolatilePacketHandlerImpl;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.PacketListenerPlayOut;
import net.minecraft.network.protocol.game.PacketPlayInBlockDig;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutMount;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherObject;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.server.level.EntityPlayer;

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class VolatileChannelHandler extends ChannelDuplexHandler {
	private final VolatilePacketHandlerImpl manager;

	private final Player player;
	private final EntityPlayer serverPlayer;

	private final PacketInterceptor writeInterceptors;
	private final PacketInterceptor readInterceptors;

	public VolatileChannelHandler(VolatilePacketHandlerImpl manager, Player player) {
		this.manager = manager;
		this.player = player;
		this.serverPlayer = ((CraftPlayer) player).getHandle();

		//Init Write Interceptors
		this.writeInterceptors = new PacketInterceptor()
			.register(PacketPlayOutMount.class, this::handlePassengerPacket)
			.register(PacketPlayOutEntityMetadata.class, this::handleEntityDataPacket)
			.registerPost(PacketPlayOutEntityDestroy.class, packet -> {
				// Fires one event per destroyed id, and only while the plugin is enabled.
				if (MythicBukkit.inst().isEnabled())
					for (int id : packet.a()) {
						Events.callSync(new MythicRemoveEntityPacket(id));
					}
			});
		//Init Read Interceptors
		this.readInterceptors = new PacketInterceptor();
	}

	@Override
	public void write(final ChannelHandlerContext ctx, Object msg, final ChannelPromise promise) throws Exception {
		if (msg instanceof Packet<?> packet) {
			try {
				// The bundle is opened so that each inner packet is intercepted on its own.
				// Sub-packets whose hook returns null are left out, and the rebuilt bundle is
				// written even if it ends up empty.
				if (packet instanceof ClientboundBundlePacket bundle) {
					ArrayList<Packet<PacketListenerPlayOut>> list = new ArrayList<>();
					for (Packet<PacketListenerPlayOut> subPacket : bundle.a()) {
						Packet<PacketListenerPlayOut> result = writeInterceptors.accept(subPacket);
						if (result == null) continue;

						list.add(result);
						// Post hooks receive the original sub-packet rather than its replacement,
						// and they run before the bundle itself is written.
						writeInterceptors.acceptPost(subPacket);
					}

					msg = new ClientboundBundlePacket(list);
					super.write(ctx, msg, promise);
				} else {
					// For a single packet the post hook runs only after the write call, and it is
					// skipped when the packet is dropped.
					msg = writeInterceptors.accept(packet);
					if (msg != null) {
						super.write(ctx, msg, promise);
						writeInterceptors.acceptPost(packet);
					}
				}

			} catch (Throwable t) {
				// Errors are printed here instead of being passed on through the pipeline.
				t.printStackTrace();
			}
			return;
		}
		// Messages that are not protocol packets pass through untouched.
		super.write(ctx, msg, promise);
	}

	@Override
	public void channelRead(@NotNull ChannelHandlerContext ctx, @NotNull Object msg) throws Exception {
		if (msg instanceof Packet<?> packet) {
			msg = readInterceptors.accept(packet);
			// Returning without calling super stops the dropped packet from reaching later
			// handlers.
			if (msg == null) return;
			super.channelRead(ctx, msg);
			readInterceptors.acceptPost(packet);
			return;
		}
		super.channelRead(ctx, msg);
	}

	/**
	 * Returns the packet unchanged when the vehicle has no attached holograms. Otherwise it builds
	 * a new mount packet whose passengers are the old ids followed by the hologram ids. Example:
	 * vehicleId 10 with oldPassengers [11] and holograms [20, 21] feeds the buffer 10, 3, 11, 20,
	 * 21.
	 */
	private PacketPlayOutMount handlePassengerPacket(PacketPlayOutMount packet) {
		int vehicleId = packet.d();

		Collection<Integer> additions = MythicBukkit.inst().getHologramManager().getAttachedHolograms(vehicleId);
		if (additions == null) return packet;

		int[] oldPassengers = packet.a();
		List<Integer> passengerList = Arrays.stream(oldPassengers).boxed().collect(Collectors.toList());
		passengerList.addAll(additions);

		// The new packet is built from this buffer, so the calls below must keep their order:
		// vehicle id, count, then each passenger id.
		PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
		mount.c(vehicleId);
		mount.c(passengerList.size());

		for (Integer i : passengerList) {
			mount.c(i);
		}
		return new PacketPlayOutMount(mount);
	}

	private PacketPlayOutEntityMetadata handleEntityDataPacket(PacketPlayOutEntityMetadata packet) {
		GlowManager glowManager = MythicBukkit.inst().getGlowManager();
		// Entities without glow data keep their packet as it is.
		GlowData glowData = glowManager.getGlowData(packet.a());
		if (glowData == null) return packet;

		DataWatcher.b<?> data = packet.d().get(0);
		// Only the first metadata item is examined, and only when its a() value is 0. Every later
		// item is copied unchanged.
		if (data.a() != 0) return packet;

		// This cast assumes that the first item holds a Byte.
		byte dataValue = (Byte) data.c();
		// 0x40 is the glowing flag in the entity flags byte
		boolean internalGlowValue = (dataValue & 0x40) == 64;
		// Glow is wanted for this viewer only when their UUID is a key in the glow data map.
		boolean currentGlowValue = glowData.data().containsKey(player.getUniqueId());
		if (internalGlowValue != currentGlowValue) {
			// Example: flags 0x01 for a viewer in the glow data becomes 0x41, and 0x41 for a
			// viewer not in it becomes 0x01. The packet may be shared with other viewers, so a
			// copy of its list is changed.
			byte newValue = (byte) (currentGlowValue ? dataValue | 0x40 : dataValue & ~0x40);
			List<DataWatcher.b<?>> items = new ArrayList<>(packet.d());
			items.set(0, DataWatcher.b.a(new DataWatcherObject<>(0, DataWatcherRegistry.a), newValue));
			return new PacketPlayOutEntityMetadata(packet.a(), items);
		}
		return packet;
	}

	/**
	 * Without this call the read interceptor has no hooks, so no PlayerActionPacketEvent is raised
	 * and incoming packets pass unchanged.
	 */
	public void enablePlayerActionEvent() {
		this.readInterceptors.register(PacketPlayInBlockDig.class, this::handlePlayerAction);
	}

	private PacketPlayInBlockDig handlePlayerAction(PacketPlayInBlockDig packet) {
		// Action and direction are matched by enum constant name. A name with no matching constant
		// throws, and Modifier then catches the error and lets the original packet through.
		PlayerActionPacketEvent.Action action = PlayerActionPacketEvent.Action.valueOf(packet.e().toString());
		AbstractLocation location = new AbstractLocation(BukkitAdapter.adapt(player.getWorld()), (double) packet.a().u(), (double) packet.a().v(), (double) packet.a().w());
		AbstractDirection direction = AbstractDirection.valueOf(packet.d().toString().toUpperCase());

		PlayerActionPacketEvent event = new PlayerActionPacketEvent(player, action, location, direction);
		Events.call(event);
		// Returning null makes channelRead drop the packet.
		if (event.isCancelled()) return null;

		return packet;
	}
}
