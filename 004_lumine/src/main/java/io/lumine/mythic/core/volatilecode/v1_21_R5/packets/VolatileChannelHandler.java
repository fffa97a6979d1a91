/*
 * Sits in a player's Netty pipeline, filtering outbound packets through write interceptors and
 * inbound packets through read interceptors. On the way out, mount packets get attached hologram
 * ids added as passengers. Entity metadata packets get their glow bit set or cleared per viewing
 * player. Entity destroy packets trigger a MythicRemoveEntityPacket event for each id. Bundle
 * packets are unpacked so each sub-packet is filtered on its own. On the way in, block dig packets
 * become cancellable PlayerActionPacketEvents once enablePlayerActionEvent has been called.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.packets;

import io.lumine.mythic.api.adapters.AbstractDirection;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicRemoveEntityPacket;
import io.lumine.mythic.bukkit.events.PlayerActionPacketEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.volatilecode.v1_21_R5.VolatilePacketHandlerImpl;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import java.util.ArrayList;
import java.util.Arrays;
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

import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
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
        // Requires a CraftBukkit player; the cast fails for any other Player implementation.
        this.serverPlayer = ((CraftPlayer) player).getHandle();

        // Interceptors are built once per handler; the destroy hook fires its events synchronously
        // per entity id, and only while the plugin is enabled.
        this.writeInterceptors = new PacketInterceptor()
                .register(PacketPlayOutMount.class, this::handlePassengerPacket)
                .register(PacketPlayOutEntityMetadata.class, this::handleEntityDataPacket)
                .registerPost(PacketPlayOutEntityDestroy.class, packet -> {
            if (MythicBukkit.inst().isEnabled()) {
                packet.b().forEach(id -> Events.callSync(new MythicRemoveEntityPacket(id)));
            }});

        // Starts empty, so inbound packets pass untouched until enablePlayerActionEvent registers
        // a modifier.
        this.readInterceptors = new PacketInterceptor();
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof Packet<?> packet) {
            try {
                // Each sub-packet is filtered, and null results are left out of the rebuilt
                // bundle. Post hooks run for kept sub-packets while the list is built, so they
                // fire before the bundle is written, whereas single packets get their hook after
                // writing.
                if (packet instanceof ClientboundBundlePacket bundle) {
                    final var list = new ArrayList<Packet<? super PacketListenerPlayOut>>();
                    for (@SuppressWarnings("unchecked") final var subPacket : bundle.b()) {
                        final var result = this.writeInterceptors.accept(subPacket);
                        if (result == null) {
                            continue;
                        }
                        list.add(result);
                        this.writeInterceptors.acceptPost(subPacket);
                    }
                    msg = new ClientboundBundlePacket(list);
                    // noinspection DataFlowIssue
                    super.write(ctx, msg, promise);
                    return;
                }

                // noinspection unchecked, DataFlowIssue
                msg = this.writeInterceptors.accept(packet);
                // A null result means a modifier dropped the packet, so nothing is written and no
                // post hook runs.
                if (msg != null) {
                    super.write(ctx, msg, promise);
                    this.writeInterceptors.acceptPost(packet);
                    return;
                }
                return;
            } catch (Throwable t) {
                // A throwable while intercepting is printed and the message is not written.
                t.printStackTrace();
                return;
            }
        }

        super.write(ctx, msg, promise);
    }

    @Override
    public void channelRead(@NotNull ChannelHandlerContext ctx, @NotNull Object msg) throws Exception {
        if (msg instanceof Packet<?> packet) {
            // Mirrors the outbound path: a null result stops the packet here so later handlers
            // never see it, and the post hook runs only after forwarding.
            msg = this.readInterceptors.accept(packet);
            if (msg == null) {
                return;
            }
            super.channelRead(ctx, msg);
            this.readInterceptors.acceptPost(packet);
            return;
        }
        super.channelRead(ctx, msg);
    }

    /**
     * Takes the id from e() and looks up holograms attached to it; with none it returns the packet
     * unchanged. Otherwise it re-encodes id, count and every passenger id, then decodes them
     * through codec a. For example, passengers [5] with holograms [9, 10] are written as id, 3, 5,
     * 9, 10.
     */
    private PacketPlayOutMount handlePassengerPacket(PacketPlayOutMount packet) {
        final var vehicleId = packet.e();

        final var additions = MythicBukkit.inst().getHologramManager().getAttachedHolograms(vehicleId);
        if (additions == null) {
            return packet;
        }

        final var oldPassengers = packet.b();
        final var passengerList = Arrays.stream(oldPassengers).boxed().collect(Collectors.toList());
        passengerList.addAll(additions);

        final var mount = new PacketDataSerializer(Unpooled.buffer());
        mount.c(vehicleId);
        mount.c(passengerList.size());
        for (final var i : passengerList) {
            mount.c(i);
        }
        return (PacketPlayOutMount) PacketPlayOutMount.a.decode(mount);
    }

    private PacketPlayOutEntityMetadata handleEntityDataPacket(PacketPlayOutEntityMetadata packet) {
        final var glowManager = MythicBukkit.inst().getGlowManager();

        // Packets for entities without glow data are returned as they are.
        final var glowData = glowManager.getGlowData(packet.b());
        if (glowData == null) {
            return packet;
        }

        // Only the first packed item is examined, and it is assumed to hold a Byte; it is handled
        // only when its index from a() is 0.
        @SuppressWarnings("unchecked") final var data = (DataWatcher.c<Byte>) packet.e().get(0);
        if (data.a() != 0) { // Entity Data
            return packet;
        }

        final var dataValue = data.c();
        // Bit 0x40 in that byte is compared with whether this player is in the glow data. For
        // example, a value of 0x01 for a listed player becomes 0x41, and 0x41 for an unlisted
        // player becomes 0x01.
        final var internalGlowValue = (dataValue & 0x40) == 0x40;
        final var currentGlowValue = glowData.data().containsKey(this.player.getUniqueId());

        // When the bit already matches, the packet is returned unchanged and no copy is made.
        if (internalGlowValue == currentGlowValue) {
            return packet;
        }

        final var newValue = (byte) (currentGlowValue ? (dataValue | 0x40) : (dataValue & ~0x40));
        final var packedItems = new ArrayList<DataWatcher.c<?>>(packet.e()); // Packed items list is immutable
        // A new packet is built around the mutable copy, so the original instance is left as it
        // was, and index 0 is replaced below.
        packet = new PacketPlayOutEntityMetadata(packet.b(), packedItems);

        packet.e().set(0, DataWatcher.c.a(new DataWatcherObject<>(0, DataWatcherRegistry.a), newValue));

        return packet;
    }

    private void handlePlayerInput(PacketPlayInSteerVehicle packet) {
    }

    /**
     * Registers the block dig modifier on the read interceptors; calling it again replaces the
     * same entry.
     */
    public void enablePlayerActionEvent() {
        this.readInterceptors.register(PacketPlayInBlockDig.class, this::handlePlayerAction);
    }

    private PacketPlayInBlockDig handlePlayerAction(PacketPlayInBlockDig packet) {
        // Converts action and direction with enum valueOf on their names. An unmatched name
        // throws, and Modifier.modify catches it and forwards the original packet. The location
        // comes from u, v and w of b() in the player's current world.
        final var action = PlayerActionPacketEvent.Action.valueOf(packet.f().toString());
        final var location = new AbstractLocation(BukkitAdapter.adapt(this.player.getWorld()), packet.b().u(), packet.b().v(), packet.b().w());
        final var direction = AbstractDirection.valueOf(packet.e().toString().toUpperCase());
        final var event = new PlayerActionPacketEvent(this.player, action, location, direction);
        Events.call(event);
        // A cancelled event returns null, so channelRead drops the packet before the server
        // handles it.
        if (event.isCancelled()) {
            return null;
        }
        return packet;
    }
}
