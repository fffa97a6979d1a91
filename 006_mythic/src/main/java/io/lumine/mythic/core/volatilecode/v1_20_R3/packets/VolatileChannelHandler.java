/*
 * Intercepts one player's Netty traffic. Outgoing packets pass through a write PacketInterceptor
 * and incoming ones through a read PacketInterceptor; each handler may swap a packet for another
 * or return null to drop it, and post hooks run only after a packet has been forwarded. Outgoing
 * passenger packets gain attached hologram passengers, outgoing entity-data packets have their
 * glow bit rewritten for this viewer, and forwarded remove-entities packets raise
 * MythicRemoveEntityPacket events. Incoming player-action packets are intercepted only after
 * enablePlayerActionEvent registers the handler that fires PlayerActionPacketEvent.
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

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class VolatileChannelHandler extends ChannelDuplexHandler {
    private final VolatilePacketHandlerImpl manager;
    private final Player player;
    private final ServerPlayer serverPlayer;
    private final PacketInterceptor writeInterceptors;
    private final PacketInterceptor readInterceptors;

    public VolatileChannelHandler(VolatilePacketHandlerImpl manager, Player player) {
        this.manager = manager;
        this.player = player;
        this.serverPlayer = ((CraftPlayer) player).getHandle();
        this.writeInterceptors = new PacketInterceptor()
                .register(ClientboundSetPassengersPacket.class, this::handlePassengerPacket)
                .register(ClientboundSetEntityDataPacket.class, this::handleEntityDataPacket)
                .registerPost(ClientboundRemoveEntitiesPacket.class, (packet) -> {
                    // Post hook, so it runs only after the packet was handed to the next handler.
                    // Each value from a() fires its own MythicRemoveEntityPacket through
                    // Events.callSync, and nothing fires while MythicBukkit is disabled.
                    if (MythicBukkit.inst().isEnabled()) {
                        packet.a().forEach(id -> Events.callSync(new MythicRemoveEntityPacket(id)));
                    }
                });
        // Starts with no handlers; enablePlayerActionEvent adds the only read handler defined
        // here.
        this.readInterceptors = new PacketInterceptor();
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof Packet<?> packet) {
            try {
                // A bundle is unpacked so each inner packet meets the same handlers as a
                // standalone one. Inner packets whose handler returns null are left out of the
                // rebuilt bundle.
                if (packet instanceof ClientboundBundlePacket bundle) {
                    ArrayList<Packet<ClientGamePacketListener>> list = new ArrayList<>();
                    for (Packet<ClientGamePacketListener> subPacket : bundle.a()) {
                        var result = writeInterceptors.accept(subPacket);
                        if (result == null) continue;
                        list.add(result);
                    }
                    // Example: a bundle of three packets in which one handler returns null is sent
                    // as a new bundle of two, and post hooks then run for those two, in order.
                    msg = new ClientboundBundlePacket(list);
                    super.write(ctx, msg, promise);
                    for (Packet<ClientGamePacketListener> subPacket : list) {
                        writeInterceptors.acceptPost(subPacket);
                    }
                    return;
                }
                // For a single packet, a null result means nothing is written and no post hook
                // runs. The post hook receives the original packet, not the replacement.
                msg = writeInterceptors.accept(packet);
                if (msg != null) {
                    super.write(ctx, msg, promise);
                    writeInterceptors.acceptPost(packet);
                }
            } catch (Throwable t) {
                // Any Throwable from a handler is printed and swallowed; if it happens before
                // super.write, the packet is not sent.
                t.printStackTrace();
            }
            return;
        }
        super.write(ctx, msg, promise);
    }

    @Override
    public void channelRead(@NotNull ChannelHandlerContext ctx, @NotNull Object msg) throws Exception {
        if (msg instanceof Packet<?> packet) {
            // Incoming packets follow the same rule: null from a read handler keeps the packet
            // from reaching the later handlers in the pipeline.
            msg = readInterceptors.accept(packet);
            if (msg == null) return;
            super.channelRead(ctx, msg);
            readInterceptors.acceptPost(packet);
            return;
        }
        super.channelRead(ctx, msg);
    }

    private ClientboundSetPassengersPacket handlePassengerPacket(ClientboundSetPassengersPacket packet) {
        // Support for attached holograms
        int vehicleId = packet.d();
        Collection<Integer> additions = MythicBukkit.inst().getHologramManager().getAttachedHolograms(vehicleId);
        // A null collection means no holograms are attached to this vehicle, so the packet is
        // forwarded untouched.
        if (additions == null) return packet;

        // Get existing IDs and add our additional passengers
        int[] oldPassengers = packet.a();
        // The list is mutable so the additions can be appended; duplicate IDs are not filtered
        // out.
        List<Integer> passengerList = Arrays.stream(oldPassengers).boxed().collect(Collectors.toList());
        passengerList.addAll(additions);

        // Create our new packet
        FriendlyByteBuf mount = new FriendlyByteBuf(Unpooled.buffer());
        // The rebuilt buffer holds the vehicle id, the passenger count and each id as VarInts, in
        // the order the buffer constructor reads them back. Example: passengers [5, 6] plus
        // hologram [100] give vehicleId, 3, 5, 6, 100.
        mount.writeVarInt(vehicleId);
        mount.writeVarInt(passengerList.size());
        for (Integer i : passengerList) {
            mount.writeVarInt(i);
        }
        return new ClientboundSetPassengersPacket(mount);
    }

    private ClientboundSetEntityDataPacket handleEntityDataPacket(ClientboundSetEntityDataPacket packet) {
        // Get the glow data for this entity
        // Return if it does not have glow
        // If it does have glow and has this viewer, but appears not glowing, fix it
        // If it does have glow and does not have this viewer, but appears glowing, fix it

        // Check entity data
        GlowManager glowManager =  MythicBukkit.inst().getGlowManager();
        // The value from packet.a() is the key for the glow lookup and is reused unchanged in any
        // rebuilt packet.
        GlowData glowData = glowManager.getGlowData(packet.a());

        // If glow is not enabled on this entity, don't worry about it
        if (glowData == null) return packet;

        // Get dataItem for entity metadata
        SynchedEntityData.b<?> data = packet.d().getFirst();
        // Only the first metadata entry is inspected, and only when its a() is 0; otherwise the
        // packet goes out unchanged.
        if (data.a() != 0) return packet;

        // Read glow status from entity metadata
        byte dataValue = (byte) data.c();
        // Bit 0x40 of that byte is read as the glow flag the client would show.
        boolean internalGlowValue = (dataValue & 0x40) == 0x40;

        // Check if the viewer is registered
        boolean currentGlowValue = glowData.data().containsKey(player.getUniqueId());

        // If both are correct, return the packet as is
        if (internalGlowValue == currentGlowValue) return packet;

        // Example: flags 0x21 sent to a registered viewer become 0x61, and 0x61 sent to an
        // unregistered viewer become 0x21. A copy of the list is changed and returned in a new
        // packet.
        byte newValue = (byte)(currentGlowValue ? dataValue | 0x40 : dataValue & ~0x40);
        List<SynchedEntityData.b<?>> items = new ArrayList<>(packet.d());
        // Entry 0 is replaced with a byte entry holding newValue; every other entry keeps its
        // position and value.
        items.set(0, SynchedEntityData.b.a(new EntityDataAccessor<>(0, EntityDataSerializers.BYTE), newValue));
        return new ClientboundSetEntityDataPacket(packet.a(), items);
    }

    public void enablePlayerActionEvent() {
        // Until this is called, player-action packets reach the server without any event being
        // fired.
        readInterceptors.register(ServerboundPlayerActionPacket.class, this::handlePlayerAction);
    }

    // Fires a PlayerActionPacketEvent and drops the packet if the event is cancelled
    private ServerboundPlayerActionPacket handlePlayerAction(ServerboundPlayerActionPacket packet) {
        // Action and direction are matched to enum constants by name, with the direction name
        // upper-cased first.
        PlayerActionPacketEvent.Action action = PlayerActionPacketEvent.Action.valueOf(packet.e().toString());
        // The location uses the X, Y and Z of packet.a() in the player's current world.
        AbstractLocation location = new AbstractLocation(BukkitAdapter.adapt(player.getWorld()), packet.a().getX(), packet.a().getY(), packet.a().getZ());
        AbstractDirection direction = AbstractDirection.valueOf(packet.d().toString().toUpperCase());
        PlayerActionPacketEvent event = new PlayerActionPacketEvent(player, action, location, direction);
        // The event is fired while this read is still being handled, so listeners decide before
        // the packet is forwarded.
        Events.call(event);

        if (event.isCancelled()) {
            return null;
        }
        return packet;
    }
}
