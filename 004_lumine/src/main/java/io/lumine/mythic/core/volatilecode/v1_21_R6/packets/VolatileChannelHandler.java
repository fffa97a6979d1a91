/*
 * Sits in a player's Netty pipeline and routes outgoing and incoming packets through two
 * PacketInterceptor registries. Outgoing mount packets get attached hologram ids appended as
 * passengers. Outgoing entity-metadata packets get their glow bit set or cleared for this viewer.
 * Entity-destroy packets fire a removal event after being written. The read side starts empty
 * until enablePlayerActionEvent adds a hook that turns block-dig packets into a cancellable
 * PlayerActionPacketEvent, and any hook that returns null keeps the packet from going further down
 * the pipeline.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.packets;

import io.lumine.mythic.api.adapters.AbstractDirection;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicRemoveEntityPacket;
import io.lumine.mythic.bukkit.events.PlayerActionPacketEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.glow.GlowData;
import io.lumine.mythic.core.glow.GlowManager;
import io.lumine.mythic.core.volatilecode.v1_21_R6.VolatilePacketHandlerImpl;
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

import org.bukkit.craftbukkit.v1_21_R6.entity.CraftPlayer;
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
        this.writeInterceptors = new PacketInterceptor()
                .register(PacketPlayOutMount.class, this::handlePassengerPacket)
                .register(PacketPlayOutEntityMetadata.class, this::handleEntityDataPacket)
                .registerPost(PacketPlayOutEntityDestroy.class, packet -> {
            // Skipped while the plugin is disabled. Otherwise one MythicRemoveEntityPacket is
            // fired through callSync for each id returned by b().
            if (!MythicBukkit.inst().isEnabled()) { return; }
            packet.b().forEach(id -> Events.callSync(new MythicRemoveEntityPacket(id)));
        });
        // Starts with no read hooks until enablePlayerActionEvent is called.
        this.readInterceptors = new PacketInterceptor();
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof Packet<?>) {
            try {
                Packet<?> packet = (Packet<?>) msg;
                // Bundles are opened so each sub-packet goes through the hooks on its own. The
                // rebuilt bundle keeps only non-null results, in their original order. Post hooks
                // for the sub-packets run before the bundle itself is written.
                if (packet instanceof ClientboundBundlePacket) {
                    ClientboundBundlePacket bundle = (ClientboundBundlePacket) packet;
                    ArrayList<Packet<? super PacketListenerPlayOut>> list = new ArrayList<>();
                    for (Packet<? super PacketListenerPlayOut> subPacket : bundle.b()) {
                        Packet<? super PacketListenerPlayOut> result = this.writeInterceptors.accept(subPacket);
                        if (result == null) continue;
                        list.add(result);
                        this.writeInterceptors.acceptPost(subPacket);
                    }
                    msg = new ClientboundBundlePacket(list);
                    super.write(ctx, msg, promise);
                    return;
                }
                // The post hook runs only after the packet was handed to the next handler, and not
                // at all when a hook dropped it.
                msg = this.writeInterceptors.accept(packet);
                if (msg != null) {
                    super.write(ctx, msg, promise);
                    this.writeInterceptors.acceptPost(packet);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            super.write(ctx, msg, promise);
        }
    }

    @Override
    public void channelRead(@NotNull ChannelHandlerContext ctx, @NotNull Object msg) throws Exception {
        if (msg instanceof Packet<?>) {
            Packet<?> packet = (Packet<?>) msg;
            msg = this.readInterceptors.accept(packet);
            // Returning here drops the inbound packet, so later handlers never see it.
            if (msg == null) {
                return;
            }
            super.channelRead(ctx, msg);
            this.readInterceptors.acceptPost(packet);
        } else {
            super.channelRead(ctx, msg);
        }
    }

    /**
     * Appends the hologram ids attached to the vehicle to its passenger list. The new packet is
     * built by passing the vehicle id, the list size and each passenger id to c in that order,
     * then decoding the buffer with a. For vehicle 5 with passenger 7 and holograms 9 and 10, the
     * values written are 5, 3, 7, 9, 10.
     */
    private PacketPlayOutMount handlePassengerPacket(PacketPlayOutMount packet) {
        int vehicleId = packet.e();
        Collection<Integer> additions = MythicBukkit.inst().getHologramManager().getAttachedHolograms(vehicleId);
        // A null result means no holograms are attached, so the packet is sent as it is.
        if (additions == null) {
            return packet;
        }

        int[] oldPassengers = packet.b();
        List<Integer> passengerList = Arrays.stream(oldPassengers).boxed().collect(Collectors.toList());

        passengerList.addAll(additions);

        PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        mount.c(vehicleId);
        mount.c(passengerList.size());
        for (Integer i : passengerList) {
            mount.c(i);
        }

        return PacketPlayOutMount.a.decode(mount);
    }


    /**
     * Intercept and modify entity-metadata packet
     */
    private PacketPlayOutEntityMetadata handleEntityDataPacket(PacketPlayOutEntityMetadata packet) {
        GlowManager glowManager = MythicBukkit.inst().getGlowManager();

        // Only entities with GlowData are touched, and only when the first packed item's a() is 0.
        GlowData glowData = glowManager.getGlowData(packet.b());
        if (glowData == null) return packet;

        DataWatcher.c<?> data = packet.e().getFirst();
        if (data.a() != 0) return packet;

        byte dataValue = (byte) data.c();
        // Bit 0x40 of that byte is read as the glow state the server sent. glowData holding this
        // viewer's UUID means this viewer should see the entity glowing.
        boolean internalGlowValue = (dataValue & 0x40) == 0x40;

        boolean currentGlowValue = glowData.data().containsKey(this.player.getUniqueId());
        if (internalGlowValue == currentGlowValue)
            return packet;

        // Only that bit changes: with the viewer listed 0x01 becomes 0x41, and with the viewer not
        // listed 0x41 becomes 0x01.
        byte newValue = (byte) (currentGlowValue
                ? dataValue | 0x40
                : dataValue & ~0x40);

        // The items are copied into a new list, so replacing index 0 leaves the incoming packet's
        // own list untouched.
        List<DataWatcher.c<?>> packedItems = new ArrayList<>(packet.e());

        packet = new PacketPlayOutEntityMetadata(packet.b(), packedItems);

        packet.e().set(0, DataWatcher.c.a(new DataWatcherObject<>(0, DataWatcherRegistry.a), newValue));

        return packet;
    }

    private void handlePlayerInput(PacketPlayInSteerVehicle packet) {

    }

    /* Mythic Code */

    public void enablePlayerActionEvent() {
        // Adds a read hook for block-dig packets. Calling this again replaces the same hook.
        this.readInterceptors.register(PacketPlayInBlockDig.class, this::handlePlayerAction);
    }

    // Called when a player does certain actions
    private PacketPlayInBlockDig handlePlayerAction(PacketPlayInBlockDig packet) {
        // Values from the packet are mapped onto the event's enums by name with valueOf, which
        // throws if no constant matches. The direction name is upper-cased first.
        PlayerActionPacketEvent.Action action = PlayerActionPacketEvent.Action.valueOf(packet.f().toString());
        AbstractLocation location = new AbstractLocation(BukkitAdapter.adapt(this.player.getWorld()), packet.b().u(), packet.b().v(), packet.b().w());
        AbstractDirection direction = AbstractDirection.valueOf(packet.e().toString().toUpperCase());

        PlayerActionPacketEvent event = new PlayerActionPacketEvent(this.player, action, location, direction);
        Events.call(event);

        // A cancelled event returns null, which makes channelRead drop the packet so it never
        // reaches the next handler.
        if (event.isCancelled()) return null;
        return packet;
    }

}
