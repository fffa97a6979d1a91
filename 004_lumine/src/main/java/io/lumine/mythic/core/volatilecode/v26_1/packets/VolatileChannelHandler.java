/*
 * Sits in one player's Netty pipeline and runs that player's outgoing and incoming game packets
 * through two PacketInterceptor tables. Outgoing passenger packets gain the ids of attached
 * holograms, outgoing entity-data packets have their glow bit rewritten to this player's glow
 * state, and entity-removal packets fire one MythicRemoveEntityPacket event per id once sent.
 * Incoming packets pass through untouched until enablePlayerActionEvent is called, after which
 * player-action packets raise a cancellable event that can drop them. Bundles are unpacked so
 * every sub-packet is intercepted individually.
 */
package io.lumine.mythic.core.volatilecode.v26_1.packets;

import io.lumine.mythic.api.adapters.AbstractDirection;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicRemoveEntityPacket;
import io.lumine.mythic.bukkit.events.PlayerActionPacketEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.glow.GlowData;
import io.lumine.mythic.core.glow.GlowManager;
import io.lumine.mythic.core.volatilecode.v26_1.VolatilePacketHandlerImpl;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import java.util.ArrayList;
import java.util.Arrays;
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
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;

import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class VolatileChannelHandler extends ChannelDuplexHandler {
    private final VolatilePacketHandlerImpl manager;
    private final Player player;
    private final ServerPlayer serverPlayer;
    private final PacketInterceptor writeInterceptors, readInterceptors;

    public VolatileChannelHandler(VolatilePacketHandlerImpl manager, Player player) {
        this.manager = manager;
        this.player = player;
        this.serverPlayer = ((CraftPlayer) player).getHandle();
        this.writeInterceptors = new PacketInterceptor()
                .register(ClientboundSetPassengersPacket.class, this::handlePassengerPacket)
                .register(ClientboundSetEntityDataPacket.class, this::handleEntityDataPacket)
                .registerPost(ClientboundRemoveEntitiesPacket.class, packet -> {
                    if (!MythicBukkit.inst().isEnabled())
                        return;
                    // One event per removed id, fired through Events.callSync, so removing ids [5,
                    // 9] fires two events.
                    packet.getEntityIds().forEach(id -> Events.callSync(new MythicRemoveEntityPacket(id)));
                });
        // Starts empty; enablePlayerActionEvent adds its only handler.
        this.readInterceptors = new PacketInterceptor();
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof Packet<?> packet) {
            try {
                // Sub-packets whose interception returns null are left out, and the rebuilt bundle
                // is written even if the list ends up empty.
                if (packet instanceof ClientboundBundlePacket bundle) {
                    var list = new ArrayList<Packet<? super ClientGamePacketListener>>();
                    for (var subPacket : bundle.subPackets()) {
                        var result = this.writeInterceptors.accept(subPacket);
                        if (result == null)
                            continue;

                        list.add(result);
                        // Sub-packet listeners run before the rebuilt bundle is written, unlike
                        // the single-packet path where they run after super.write.
                        this.writeInterceptors.acceptPost(subPacket);
                    }

                    msg = new ClientboundBundlePacket(list);
                    super.write(ctx, msg, promise);
                    return;
                }

                msg = this.writeInterceptors.accept(packet);
                // A null result drops the packet, and its post listener runs only when it was
                // actually written.
                if (msg != null) {
                    super.write(ctx, msg, promise);
                    this.writeInterceptors.acceptPost(packet);
                }
            } catch (Throwable t) {
                // Any exception is printed instead of propagating, and the message may then not
                // reach the next handler.
                t.printStackTrace();
            }
        } else
            super.write(ctx, msg, promise);
    }

    @Override
    public void channelRead(@NotNull ChannelHandlerContext ctx, @NotNull Object msg) throws Exception {
        if (msg instanceof Packet<?> packet) {
            // A null from the read interceptors keeps the packet from reaching the rest of the
            // pipeline.
            msg = this.readInterceptors.accept(packet);
            if (msg == null)
                return;
            super.channelRead(ctx, msg);
            this.readInterceptors.acceptPost(packet);
        } else
            super.channelRead(ctx, msg);
    }

    private ClientboundSetPassengersPacket handlePassengerPacket(ClientboundSetPassengersPacket packet) {
        int vehicleId = packet.getVehicle();
        var additions = MythicBukkit
                .inst()
                .getHologramManager()
                .getAttachedHolograms(vehicleId);

        // Null means no holograms ride this vehicle, so the packet goes out as is.
        if (additions == null)
            return packet;

        int[] oldPassengers = packet.getPassengers();
        var passengerList = Arrays.stream(oldPassengers).boxed().collect(Collectors.toList());
        passengerList.addAll(additions);

        // The replacement is built by writing the vehicle id, passenger count and each id as
        // VarInts and decoding with the packet's own STREAM_CODEC; vehicle 10 with passenger [11]
        // and holograms [20, 21] encodes 10, 3, 11, 20, 21.
        var mount = new FriendlyByteBuf(Unpooled.buffer());
        mount.writeVarInt(vehicleId);
        mount.writeVarInt(passengerList.size());

        for (var i : passengerList)
            mount.writeVarInt(i);

        return (ClientboundSetPassengersPacket) ClientboundSetPassengersPacket.STREAM_CODEC.decode(mount);
    }

    private ClientboundSetEntityDataPacket handleEntityDataPacket(ClientboundSetEntityDataPacket packet) {
        GlowManager glowManager = MythicBukkit.inst().getGlowManager();
        GlowData glowData = glowManager.getGlowData(packet.id());

        if (glowData == null)
            return packet;

        // Only the first packed item is examined, and only when its data id is 0; anything else
        // leaves the packet unchanged.
        SynchedEntityData.DataValue<?> data = packet.packedItems().get(0);
        if (data.id() != 0)
            return packet;

        byte dataValue = (byte) data.value();
        // Bit 0x40 of that byte is what this code treats as glowing, compared against whether this
        // viewer's UUID is in the glow data.
        boolean internalGlowValue = (dataValue & 0x40) == 0x40;
        boolean currentGlowValue = glowData.data().containsKey(this.player.getUniqueId());

        if (internalGlowValue == currentGlowValue)
            return packet;

        // Example: with this player in the glow data, 0x01 becomes 0x41; without it, 0x41 becomes
        // 0x01.
        byte newValue = (byte) (currentGlowValue ? (dataValue | 0x40) : (dataValue & ~0x40));
        // Item 0 is replaced in a new list rather than the original packet's, and the other items
        // are carried over unchanged.
        List<SynchedEntityData.DataValue<?>> packedItems = new ArrayList<>(packet.packedItems());
        packet = new ClientboundSetEntityDataPacket(packet.id(), packedItems);

        packet.packedItems().set(0, SynchedEntityData.DataValue.create((new EntityDataAccessor<Byte>(0, EntityDataSerializers.BYTE)), newValue));
        return packet;
    }

    private void handlePlayerInput(ServerboundPlayerInputPacket packet) {
    }

    public void enablePlayerActionEvent() {
        // Calling this again replaces the same handler rather than adding a second one.
        this.readInterceptors.register(ServerboundPlayerActionPacket.class, this::handlePlayerAction);
    }

    @SuppressWarnings("unused")
    private ServerboundPlayerActionPacket handlePlayerAction(ServerboundPlayerActionPacket packet) {
        // Action and direction are mapped by enum name; a name without a counterpart throws, which
        // the Modifier wrapper logs before letting the packet through unchanged.
        PlayerActionPacketEvent.Action action = PlayerActionPacketEvent.Action.valueOf(packet.getAction().toString());
        // The packet's block position is placed in the player's current world.
        AbstractLocation location = new AbstractLocation(BukkitAdapter.adapt(this.player.getWorld()), packet.getPos().getX(), packet.getPos().getY(), packet.getPos().getZ());
        AbstractDirection direction = AbstractDirection.valueOf(packet.getDirection().toString().toUpperCase());

        PlayerActionPacketEvent event = new PlayerActionPacketEvent(this.player, action, location, direction);
        Events.call(event);

        if (event.isCancelled())
            return null;
        return packet;
    }
}
