/*
 * A Netty duplex handler bound to one player runs that player's outgoing and incoming game packets
 * through two interceptor chains. On the outgoing side, passenger packets get attached hologram
 * ids appended, entity-data packets get their glow bit rewritten for this viewer, and
 * entity-removal packets fire an event after they are written. Bundle packets are unpacked so that
 * each sub-packet is filtered on its own, then rebuilt. The incoming chain starts empty;
 * enablePlayerActionEvent adds a hook that turns player-action packets into a cancellable event.
 * In both directions, an interceptor result of null drops the packet.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R3.packets;

import io.lumine.mythic.api.adapters.AbstractDirection;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicRemoveEntityPacket;
import io.lumine.mythic.bukkit.events.PlayerActionPacketEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.glow.GlowData;
import io.lumine.mythic.core.glow.GlowManager;
import io.lumine.mythic.core.volatilecode.v1_19_R3.VolatilePacketHandlerImpl;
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

import org.bukkit.craftbukkit.v1_19_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class VolatileChannelHandler extends ChannelDuplexHandler {

    private final VolatilePacketHandlerImpl manager;
    private final Player player;
    private final ServerPlayer serverPlayer;
    /**
     * Filters outbound packets; its three hooks are registered once in the constructor.
     */
    private final PacketInterceptor writeInterceptors;
    /**
     * Filters inbound packets; it stays empty until enablePlayerActionEvent is called.
     */
    private final PacketInterceptor readInterceptors;

    public VolatileChannelHandler(VolatilePacketHandlerImpl manager, Player player) {
        this.manager = manager;
        this.player = player;
        // The NMS handle is cached once, so the Bukkit player passed in must be a CraftPlayer or
        // the cast fails here.
        this.serverPlayer = ((CraftPlayer) player).getHandle();
        this.writeInterceptors = new PacketInterceptor()
                .register(ClientboundSetPassengersPacket.class, this::handlePassengerPacket)
                .register(ClientboundSetEntityDataPacket.class, this::handleEntityDataPacket)
                .registerPost(ClientboundRemoveEntitiesPacket.class, packet -> {
                    // This is a post hook, so it runs only after the removal packet has been
                    // passed down the pipeline, and it fires one synchronous event per removed
                    // entity id; while the plugin reports itself disabled, no events are fired.
                    if (MythicBukkit.inst().isEnabled()) {
                        packet.a().forEach(id -> Events.callSync(new MythicRemoveEntityPacket(id)));
                    }
                });
        this.readInterceptors = new PacketInterceptor();
    }

    /**
     * Anything that is not a Packet skips the interceptors and is written as is by the last line.
     */
    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof Packet<?> packet) {
            try {
                // Each sub-packet is filtered separately and any that return null are left out: a
                // bundle of three packets with one dropped goes out as a bundle of two. Here the
                // post hooks run for each kept sub-packet before the rebuilt bundle is written,
                // whereas for a single packet they run after the write.
                if (packet instanceof ClientboundBundlePacket) {
                    ClientboundBundlePacket bundle = (ClientboundBundlePacket) packet;
                    ArrayList<Packet<ClientGamePacketListener>> list = new ArrayList<>();
                    for (Packet<ClientGamePacketListener> subPacket : bundle.a()) {
                        Packet<ClientGamePacketListener> result = writeInterceptors.accept(subPacket);
                        if (result == null) continue;
                        list.add(result);
                        // The post hook receives the original sub-packet, not the possibly
                        // replaced one.
                        writeInterceptors.acceptPost(subPacket);
                    }
                    // A new bundle is always built, even when nothing changed or every sub-packet
                    // was dropped.
                    msg = new ClientboundBundlePacket(list);
                    super.write(ctx, msg, promise);
                    return;
                } else {
                    msg = writeInterceptors.accept(packet);
                    if (msg != null) {
                        super.write(ctx, msg, promise);
                        writeInterceptors.acceptPost(packet);
                        return;
                    }
                    return;
                }
            } catch (Throwable t) {
                t.printStackTrace();
                return;
            }
        }
        super.write(ctx, msg, promise);
    }


    /**
     * Inbound packets follow the same contract as outbound ones: null means the server never sees
     * the packet, and the post hooks run after it has been passed on.
     */
    @Override
    public void channelRead(@NotNull ChannelHandlerContext ctx, @NotNull Object msg) throws Exception {
        if (msg instanceof Packet<?> packet) {
            msg = readInterceptors.accept(packet);
            if (msg == null) return;
            super.channelRead(ctx, msg);
            readInterceptors.acceptPost(packet);
        } else {
            super.channelRead(ctx, msg);
        }
    }

    /**
     * Adds the ids of holograms attached to the vehicle to its passenger list. A null collection
     * from the hologram manager means there is nothing to add, and the packet is returned
     * unchanged. The packet is rebuilt from a buffer written as vehicle id, count, then each id.
     * For example, vehicle 42 carrying [7] with hologram [100] attached is written as 42, 2, 7,
     * 100. Ids are not de-duplicated.
     */
    private ClientboundSetPassengersPacket handlePassengerPacket(ClientboundSetPassengersPacket packet) {
        int vehicleId = packet.c();
        final Collection<Integer> additions = MythicBukkit.inst().getHologramManager().getAttachedHolograms(vehicleId);
        if (additions == null) return packet;

        int[] oldPassengers = packet.a();
        List<Integer> passengerList = Arrays.stream(oldPassengers).boxed().collect(Collectors.toList());
        passengerList.addAll(additions);

        FriendlyByteBuf mount = new FriendlyByteBuf(Unpooled.buffer());
        mount.d(vehicleId);
        mount.d(passengerList.size());
        for (Integer i : passengerList) {
            mount.d(i);
        }
        return new ClientboundSetPassengersPacket(mount);
    }

    /**
     * Only entities with glow data are touched, and only when the first data item has index 0, the
     * shared flags byte; otherwise the packet is returned unchanged.
     */
    private ClientboundSetEntityDataPacket handleEntityDataPacket(ClientboundSetEntityDataPacket packet) {
        final GlowManager glowManager = MythicBukkit.inst().getGlowManager();
        GlowData glowData = glowManager.getGlowData(packet.a());
        if (glowData == null) return packet;
        SynchedEntityData.b<?> data = packet.c().get(0);
        if (data.a() != 0) return packet;

        // Bit 6 of the shared flags byte is the glowing flag
        byte dataValue = (byte) data.c();
        boolean internalGlowValue = (dataValue & (1 << 6)) == (1 << 6);
        // This viewer should see the entity glow exactly when the viewer's UUID is a key in the
        // glow data map.
        boolean currentGlowValue = glowData.data().containsKey(player.getUniqueId());

        if (internalGlowValue == currentGlowValue) return packet;

        // For example, 0x20 becomes 0x60 when the viewer should glow, and 0x60 becomes 0x20 when
        // the viewer should not; the other bits are kept.
        byte newValue = currentGlowValue ? (byte) (dataValue | (1 << 6)) : (byte) (dataValue & ~(1 << 6));
        // The packet may be shared with other viewers, so a copy of its list is changed.
        List<SynchedEntityData.b<?>> items = new ArrayList<>(packet.c());
        // Only the first item is replaced, with a fresh index-0 BYTE accessor; all later items are
        // kept in their order.
        items.set(0, SynchedEntityData.b.a(new EntityDataAccessor<>(0, EntityDataSerializers.BYTE), newValue));
        return new ClientboundSetEntityDataPacket(packet.a(), items);
    }

    /**
     * Must be called before any PlayerActionPacketEvent is fired for this player.
     */
    public void enablePlayerActionEvent() {
        readInterceptors.register(ServerboundPlayerActionPacket.class, this::handlePlayerAction);
    }

    private ServerboundPlayerActionPacket handlePlayerAction(ServerboundPlayerActionPacket packet) {
        // The action is matched by its enum name, so a name that has no constant in
        // PlayerActionPacketEvent.Action makes valueOf throw; channelRead has no catch around it.
        PlayerActionPacketEvent.Action action = PlayerActionPacketEvent.Action.valueOf(packet.d().toString());
        // The block position's coordinates are placed in the world the player is in at the time of
        // the call.
        AbstractLocation location = new AbstractLocation(BukkitAdapter.adapt(player.getWorld()), packet.a().getX(), packet.a().getY(), packet.a().getZ());
        // The direction's name is upper-cased so that it matches the AbstractDirection constants.
        AbstractDirection direction = AbstractDirection.valueOf(packet.c().toString().toUpperCase());
        PlayerActionPacketEvent event = new PlayerActionPacketEvent(player, action, location, direction);

        Events.call(event);
        // Returning null makes channelRead drop the packet before the server handles it.
        if (event.isCancelled()) return null;
        return packet;
    }
}
