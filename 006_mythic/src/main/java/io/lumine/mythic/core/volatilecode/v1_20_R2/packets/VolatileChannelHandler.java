package io.lumine.mythic.core.volatilecode.v1_20_R2.packets;

import io.lumine.mythic.api.adapters.AbstractDirection;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicRemoveEntityPacket;
import io.lumine.mythic.bukkit.events.PlayerActionPacketEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.glow.GlowData;
import io.lumine.mythic.core.glow.GlowManager;
import io.lumine.mythic.core.volatilecode.v1_20_R2.VolatilePacketHandlerImpl;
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

import org.bukkit.craftbukkit.v1_20_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Netty duplex handler in one player's pipeline that runs outgoing and incoming game packets
 * through interceptor chains. An interceptor may return a replacement packet, or null to drop it.
 */
public class VolatileChannelHandler extends ChannelDuplexHandler {
    private final VolatilePacketHandlerImpl manager;
    private final Player player;
    private final ServerPlayer serverPlayer;

    private final PacketInterceptor writeInterceptors;
    private final PacketInterceptor readInterceptors;

    /**
     * Interceptors are set up once per player. The removal hook is a post hook, so the event fires
     * only after the remove packet was handed on, once per entity id. The cast needs a CraftBukkit
     * player.
     */
    public VolatileChannelHandler(VolatilePacketHandlerImpl manager, Player player) {
        this.manager = manager;
        this.player = player;
        this.serverPlayer = ((CraftPlayer) player).getHandle();

        // Register packet interceptors
        this.writeInterceptors = new PacketInterceptor()

                // Edit passenger packet (attached holograms)
                .register(ClientboundSetPassengersPacket.class, this::handlePassengerPacket)

                // Edit entity data packet (per-player glowing)
                .register(ClientboundSetEntityDataPacket.class, this::handleEntityDataPacket)

                // Send a MythicRemoveEntityPacket event when one or more entities are removed
                .registerPost(ClientboundRemoveEntitiesPacket.class, (packet) -> {
                    // Skip the event if the plugin isn't enabled
                    if (!MythicBukkit.inst().isEnabled()) return;

                    // Get the removed entities, wrap them into a MythicRemoveEntityPacket event
                    packet.getEntityIds().forEach(id -> Events.callSync(new MythicRemoveEntityPacket(id)));
                })
        ;
        // Starts empty; enablePlayerActionEvent is the only place here that registers on it.
        this.readInterceptors = new PacketInterceptor();
    }

    // Simple reflection-less interceptor for Write packets
    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        // Messages that are not game packets skip interception and go straight down the pipeline.
        if (msg instanceof Packet<?>) {
            try {
                Packet<?> packet = (Packet<?>) msg;

                // If the packet is a bundle packet, process SubPackets and merge them back into a bundle packet
                if (packet instanceof ClientboundBundlePacket bundle) {
                    // The bundle is rebuilt from the surviving, possibly replaced, sub-packets, so
                    // dropped ones leave no gap. If every sub-packet is dropped, an empty bundle
                    // is still sent.
                    ArrayList<Packet<ClientGamePacketListener>> list = new ArrayList<>();
                    for (Packet<ClientGamePacketListener> subPacket : bundle.subPackets()) {
                        Packet<ClientGamePacketListener> result = writeInterceptors.accept(subPacket);

                        // If a subpacket is null, it means it was cancelled - we remove it from the bundle
                        if (result == null) continue;

                        list.add(result);
                    }

                    // Sends the new bundled packet to the player
                    msg = new ClientboundBundlePacket(list);
                    super.write(ctx, msg, promise);
                    for (Packet<ClientGamePacketListener> subPacket : list) {
                        writeInterceptors.acceptPost(subPacket);
                    }
                    return;
                }

                // If the packet is a normal packet, run it through the interceptors and write the result unless it was cancelled
                msg = writeInterceptors.accept(packet);
                // Post hooks run only for packets that were actually passed down, and only after
                // that, so they never fire for dropped packets.
                if (msg != null) {
                    super.write(ctx, msg, promise);
                    writeInterceptors.acceptPost(packet);
                }
                return;
            } catch (Throwable t) {
                // Any failure in an interceptor is printed, and the message is then neither
                // written nor passed on.
                t.printStackTrace();
                return;
            }
        }
        super.write(ctx, msg, promise);
    }

    // Simple reflection-less interceptor for Read packets
	@Override
	public void channelRead(@NotNull ChannelHandlerContext ctx, @NotNull Object msg) throws Exception {
        if (msg instanceof Packet<?>) {
            Packet<?> packet = (Packet<?>) msg;
            msg = this.readInterceptors.accept(packet);

            // If a packet is intercepted and returns null, do not pass it along the channel
            if (msg == null) return;

            // As on write, post hooks only see forwarded packets and run after the next handler
            // received them.
            super.channelRead(ctx, msg);
            this.readInterceptors.acceptPost(packet);
            return;
        }
        super.channelRead(ctx, msg);
	}

    /**
     * Appends the ids of holograms attached to the vehicle to its passenger list. Example: vehicle
     * 5 with passenger 7 and holograms 9 and 10 gives the buffer 5, 3, 7, 9, 10. Duplicates are
     * not filtered. A null collection leaves the packet as it is, but an empty one still rebuilds
     * it.
     */
    private ClientboundSetPassengersPacket handlePassengerPacket(ClientboundSetPassengersPacket packet) {
        int vehicleId = packet.getVehicle();

        // Get stacked holograms attached to the vehicle
        Collection<Integer> additions = MythicBukkit.inst().getHologramManager().getAttachedHolograms(vehicleId);

        // If there are no hologram attached, skip the call
        if (additions == null) return packet;

        // Step 1: Merge the existing passengers with the attached holograms
        int[] oldPassengers = packet.getPassengers();
        List<Integer> passengerList = Arrays.stream(oldPassengers).boxed().collect(Collectors.toList());
        passengerList.addAll(additions);

        // Step 2: Create new packet
        FriendlyByteBuf mount = new FriendlyByteBuf(Unpooled.buffer());
        mount.writeVarInt(vehicleId);
        mount.writeVarInt(passengerList.size());
        for (Integer i : passengerList)  mount.writeVarInt(i);
        return new ClientboundSetPassengersPacket(mount);
    }

    /**
     * Sets bit 0x40 of entity data id 0, treated here as the glow flag, per viewer: it is on only
     * if this player's UUID is in the entity's glow data. Only the first packed value is
     * inspected, and it must hold a Byte.
     */
    private ClientboundSetEntityDataPacket handleEntityDataPacket(ClientboundSetEntityDataPacket packet) {
        GlowManager glowManager = MythicBukkit.inst().getGlowManager();
        GlowData glowData = glowManager.getGlowData(packet.id());

        // Check if there are any glow data available and if the entity data packet is about the first entity flag
        if (glowData == null) return packet;
        SynchedEntityData.DataValue<?> data = packet.packedItems().get(0);
        if (data.id() != 0) return packet;

        // Check if the packet sends a value conflicting with our value
        byte dataValue = (Byte) data.value();
        boolean internalGlowValue = (dataValue & 0x40) == 0x40;
        boolean currentGlowValue = glowData.data().containsKey(player.getUniqueId());
        if (internalGlowValue == currentGlowValue) return packet;

        // If it does, change the data value to match our values
        byte newValue = (byte) (currentGlowValue ? (dataValue | 0x40) : (dataValue & ~0x40));
        // The packet may be shared with other viewers, so a copy of its list is changed.
        List<SynchedEntityData.DataValue<?>> items = new ArrayList<>(packet.packedItems());
        items.set(0, SynchedEntityData.DataValue.create(new EntityDataAccessor<>(0, EntityDataSerializers.BYTE), newValue));
        return new ClientboundSetEntityDataPacket(packet.id(), items);
    }

    /**
     * Until this is called, no serverbound packets are intercepted.
     */
    public void enablePlayerActionEvent() {
        readInterceptors.register(ServerboundPlayerActionPacket.class, this::handlePlayerAction);
    }

    private ServerboundPlayerActionPacket handlePlayerAction(ServerboundPlayerActionPacket packet) {
        // Creates a MythicBukkit wrapper for PlayerActionPacketEvent
        PlayerActionPacketEvent.Action action = PlayerActionPacketEvent.Action.valueOf(packet.getAction().toString());
        AbstractLocation location = new AbstractLocation(BukkitAdapter.adapt(player.getWorld()), packet.getPos().getX(), packet.getPos().getY(), packet.getPos().getZ());
        AbstractDirection direction = AbstractDirection.valueOf(packet.getDirection().toString().toUpperCase());
        PlayerActionPacketEvent event = new PlayerActionPacketEvent(player, action, location, direction);

        // Fire the event and return the packet if the event hasn't been cancelled, otherwise return null.
        Events.call(event);
        // Returning null makes channelRead drop the packet, so the server never handles the
        // cancelled action.
        if (event.isCancelled()) return null;
        return packet;
    }
}
