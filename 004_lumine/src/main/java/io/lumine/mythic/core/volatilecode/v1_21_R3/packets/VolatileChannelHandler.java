/*
 * Netty handler installed for one player that sends every outgoing and incoming packet through a
 * PacketInterceptor. Outgoing mount packets get hologram passengers appended. Outgoing metadata
 * packets have their glow bit set to match this viewer. Destroy packets raise a
 * MythicRemoveEntityPacket event for each entry after they are written. A null from any modifier
 * drops the packet. Post hooks see the original packet and run only for packets that were kept.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3.packets;

import io.lumine.mythic.api.adapters.AbstractDirection;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicRemoveEntityPacket;
import io.lumine.mythic.bukkit.events.PlayerActionPacketEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.glow.GlowData;
import io.lumine.mythic.core.glow.GlowManager;
import io.lumine.mythic.core.volatilecode.v1_21_R3.VolatilePacketHandlerImpl;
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
import net.minecraft.network.protocol.game.PacketPlayInSteerVehicle;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutMount;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherObject;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.server.level.EntityPlayer;

import org.bukkit.craftbukkit.v1_21_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class VolatileChannelHandler extends ChannelDuplexHandler {

	/**
	 * The VolatilePacketHandlerImpl.
	 */
	private final VolatilePacketHandlerImpl manager;

	/**
	 * The Player.
	 */
	private final Player player;

	/**
	 * The EntityPlayer.
	 */
	private final EntityPlayer serverPlayer;

	/**
	 * Packet interceptors that will intercept vanilla packets sent by the original server.
	 */
	private final PacketInterceptor writeInterceptors;

	/**
	 * Packet interceptors that will intercept packets inbound to the server.
	 */
	private final PacketInterceptor readInterceptors;

	/**
	 * Creates the channel handler.
	 *
	 * @param manager the packet handler
	 * @param player  the player
	 */
	public VolatileChannelHandler(VolatilePacketHandlerImpl manager, Player player) {
		this.manager = manager;
		this.player = player;
		this.serverPlayer = ((CraftPlayer) player).getHandle();
		this.writeInterceptors = new PacketInterceptor()
				.register(PacketPlayOutMount.class, this::handlePassengerPacket)
				.register(PacketPlayOutEntityMetadata.class, this::handleEntityDataPacket)
				.registerPost(PacketPlayOutEntityDestroy.class, packet -> {
					// Events are skipped while the plugin is disabled; otherwise each element of
					// packet.b() is posted through Events.callSync.
					if (MythicBukkit.inst().isEnabled()) {
						packet.b().forEach(i -> Events.callSync(new MythicRemoveEntityPacket(i)));
					}
				});
		// Starts with no inbound hooks; enablePlayerActionEvent adds the only one.
		this.readInterceptors = new PacketInterceptor();
	}

	/**
	 * Handles packets being <strong>sent</strong> to the client.
	 *
	 * This method allows you to modify or cancel packets that are being sent from the server to the client.
	 */
	@SuppressWarnings({"unchecked"})
	@Override
	public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
		if (msg instanceof Packet<?> packet) {
			try {
				// Each sub-packet of a bundle goes through the modifiers separately, and a
				// sub-packet whose modifier returns null is left out. Post hooks run while the new
				// bundle is built, before it is written. A bundle whose sub-packets are all
				// dropped is still written, empty.
				if (packet instanceof ClientboundBundlePacket bundle) {
					var list = new ArrayList<Packet<? super PacketListenerPlayOut>>();
					for (var subPacket : bundle.b()) {
						var result = writeInterceptors.accept(subPacket);
						if (result == null) continue;

						list.add(result);
						writeInterceptors.acceptPost(subPacket);
					}

					msg = new ClientboundBundlePacket(list);
					super.write(ctx, msg, promise);
					return;
				}

				// The post hook runs only after super.write, and only when the packet was not
				// dropped. It receives the original packet, not any replacement.
				msg = writeInterceptors.accept(packet);
				if (msg != null) {
					super.write(ctx, msg, promise);
					writeInterceptors.acceptPost(packet);
				}

				return;
			} catch (final Throwable t) {
				t.printStackTrace();
				return;
			}
		}

		super.write(ctx, msg, promise);
	}

	/**
	 * Handles packets being <strong>received</strong> from the client.
	 *
	 * This method allows you to modify or cancel packets that arrive to the server from the client.
	 */
	@Override
	public void channelRead(@NotNull ChannelHandlerContext ctx, @NotNull Object msg) throws Exception {
		if (msg instanceof Packet<?> packet) {
			// Incoming packets follow the same rule: a null from a read modifier returns before
			// super.channelRead, so later handlers never see the packet.
			msg = readInterceptors.accept(packet);
			if (msg == null) return;

			super.channelRead(ctx, msg);
			readInterceptors.acceptPost(packet);
			return;
		}

		super.channelRead(ctx, msg);
	}

	private PacketPlayOutMount handlePassengerPacket(PacketPlayOutMount packet) {
		// Check for hologram passengers
		final int vehicleId = packet.e();
		Collection<Integer> additions = MythicBukkit.inst().getHologramManager().getAttachedHolograms(vehicleId);
		// A null collection means no holograms are attached to this vehicle, and the packet passes
		// unchanged.
		if (additions == null) {
			return packet;
		}

		// Modify passengers packet to also show the hologram entity to the player
		int[] oldPassengers = packet.b();
		// Hologram ids are appended after the existing passengers. For example, passengers [12]
		// plus holograms [40, 41] give [12, 40, 41].
		List<Integer> passengerList = Arrays.stream(oldPassengers).boxed().collect(Collectors.toList());
		passengerList.addAll(additions);

		// The replacement is made by writing the vehicle, then the list size, then each passenger
		// through mount.c, and decoding the buffer with PacketPlayOutMount.a. That order must
		// match what the decoder reads.
		final PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());

		mount.c(vehicleId);
		mount.c(passengerList.size());

		for (final Integer passengerId : passengerList) {
			mount.c(passengerId);
		}

		return (PacketPlayOutMount) PacketPlayOutMount.a.decode(mount);
	}

	private PacketPlayOutEntityMetadata handleEntityDataPacket(PacketPlayOutEntityMetadata packet) {
		final GlowManager glowManager = MythicBukkit.inst().getGlowManager();
		final GlowData glowData = glowManager.getGlowData(packet.b());

		// Entities without glow data pass through untouched.
		if (glowData == null) {
			return packet;
		}

		// Only the first packed item is checked, and only when its data.a() is 0. Any other first
		// item leaves the packet as it is.
		final DataWatcher.c<?> data = packet.e().get(0);
		if (data.a() != 0) {
			return packet;
		}

		final byte dataValue = (Byte) data.c();

		// Packed item 0 is the entity's byte flags, so we can check that for glowing state
		final boolean internalGlowValue = (dataValue & (1 << 6)) == (1 << 6);
		// The viewer should see the glow exactly when their UUID is a key in the glow data map.
		final boolean currentGlowValue = glowData.data().containsKey(this.player.getUniqueId());

		// The packet is rebuilt only when the flag byte disagrees with the viewer's wanted state.
		if (internalGlowValue == currentGlowValue) {
			return packet;
		}

		// Modify the glowing value
		byte newValue = (byte) (currentGlowValue ? dataValue | (1 << 6) : dataValue & ~(1 << 6));

		// A new list and a new packet are built instead of writing into the packet the server
		// passed in. Entry 0 of the new packet is then replaced with the recomputed byte.
		final List<DataWatcher.c<?>> packedItems = new ArrayList<>(packet.e());
		packet = new PacketPlayOutEntityMetadata(packet.b(), packedItems);

		packet.e().set(0,
				DataWatcher.c.a(new DataWatcherObject<>(0, DataWatcherRegistry.a), newValue));

		return packet;
	}

	private void handlePlayerInput(PacketPlayInSteerVehicle packet) {
	}

	/**
	 * Each call registers the same block-dig hook again, replacing the previous one.
	 */
	public void enablePlayerActionEvent() {
		this.readInterceptors.register(PacketPlayInBlockDig.class, this::handlePlayerAction);
	}

	private PacketPlayInBlockDig handlePlayerAction(PacketPlayInBlockDig packet) {
		// The action and direction are looked up by enum name. If a name does not match, valueOf
		// throws, and PacketInterceptor logs the error and lets the packet through unchanged.
		final PlayerActionPacketEvent.Action action = PlayerActionPacketEvent.Action
				.valueOf(packet.f().toString());
		final AbstractLocation location = new AbstractLocation(BukkitAdapter.adapt(this.player.getWorld()),
				packet.b().u(), packet.b().v(), packet.b().w());
		final AbstractDirection direction = AbstractDirection.valueOf(packet.e().toString().toUpperCase());
		final PlayerActionPacketEvent event = new PlayerActionPacketEvent(this.player, action, location, direction);

		Events.call(event);
		// A cancelled event returns null, so channelRead drops the packet and the server never
		// handles it.
		if (event.isCancelled()) {
			return null;
		}

		return packet;
	}

}
