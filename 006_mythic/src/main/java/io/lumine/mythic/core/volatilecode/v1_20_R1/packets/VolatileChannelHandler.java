/*
 * Sits in one player's Netty pipeline as a duplex handler and lets registered interceptors
 * rewrite, drop or follow up on game packets in both directions. Outbound packets, including each
 * member of a bundle, pass through writeInterceptors. These append attached hologram ids to
 * passenger packets, set or clear the glow bit in entity data for this player, and raise removal
 * events after removal packets go out. Inbound packets pass through readInterceptors, which stay
 * empty until enablePlayerActionEvent adds the player-action hook. A null interceptor result drops
 * the packet, and anything that is not a Packet passes through untouched.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.packets;

import io.lumine.mythic.api.adapters.AbstractDirection;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicRemoveEntityPacket;
import io.lumine.mythic.bukkit.events.PlayerActionPacketEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.glow.GlowData;
import io.lumine.mythic.core.glow.GlowManager;
import io.lumine.mythic.core.volatilecode.v1_20_R1.VolatilePacketHandlerImpl;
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

import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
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
        // Passenger and entity-data packets are replaced by whatever their handler returns. The
        // removal hook uses registerPost, so it runs after the packet is handed on and does not
        // change it.
        this.writeInterceptors = new PacketInterceptor()
                .register(ClientboundSetPassengersPacket.class, this::handlePassengerPacket)
                .register(ClientboundSetEntityDataPacket.class, this::handleEntityDataPacket)
                .registerPost(ClientboundRemoveEntitiesPacket.class, packet -> {
                    // Removal events are raised only while the plugin reports itself enabled, one
                    // MythicRemoveEntityPacket for each value in the packet's a() list.
                    if (MythicBukkit.inst().isEnabled()) {
                        packet.a().forEach(id -> Events.callSync(new MythicRemoveEntityPacket(id)));
                    }
                })
        ;
        // Starts with no handlers, so inbound packets pass unchanged until enablePlayerActionEvent
        // is called.
        this.readInterceptors = new PacketInterceptor();
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof Packet<?> packet) {
            try {
                // Each sub-packet is filtered on its own, and a new bundle is built from those
                // that survive. A sub-packet whose interceptor returns null is left out, and its
                // post hook does not run. In this path post hooks run before the bundle is
                // written.
                if (packet instanceof ClientboundBundlePacket bundle) {
                    var packets = bundle.a();
                    var list = new ArrayList<Packet<ClientGamePacketListener>>();
                    for (var subPacket : packets) {
                        var result = writeInterceptors.accept(subPacket);
                        if (result == null) continue;
                        list.add(result);
                        writeInterceptors.acceptPost(subPacket);
                    }
                    msg = new ClientboundBundlePacket(list);
                    super.write(ctx, msg, promise);
                    return;
                }

                // Post hooks run only after super.write has passed the replacement on, and not at
                // all when the packet was dropped.
                msg = writeInterceptors.accept(packet);
                if (msg != null) {
                    super.write(ctx, msg, promise);
                    writeInterceptors.acceptPost(packet);
                }
            } catch (Throwable t) {
                t.printStackTrace();
                return;
            }
            return;
        }
        super.write(ctx, msg, promise);
    }

    @Override
    public void channelRead(@NotNull ChannelHandlerContext ctx, @NotNull Object msg) throws Exception {
        if (msg instanceof Packet<?> packet) {
            // A null result drops the inbound packet before the server sees it; a cancelled
            // player-action event ends here.
            msg = readInterceptors.accept(packet);
            if (msg == null) return;
            super.channelRead(ctx, msg);
            readInterceptors.acceptPost(packet);
            return;
        }
        super.channelRead(ctx, msg);
    }

    private ClientboundSetPassengersPacket handlePassengerPacket(ClientboundSetPassengersPacket packet) {
        // Looks up holograms attached to the id read by c(). If none are found (null), the
        // original packet is sent unchanged.
        int vehicleId = packet.c();
        Collection<Integer> additions = MythicBukkit.inst().getHologramManager().getAttachedHolograms(vehicleId);
        if (additions == null) return packet;
        int[] oldPassengers = packet.a();
        // Existing passengers come first, and attached ids are appended without removing
        // duplicates.
        List<Integer> passengerList = Arrays.stream(oldPassengers).boxed().collect(Collectors.toList());
        passengerList.addAll(additions);

        // The replacement is read back from a fresh buffer holding the vehicle id, the count and
        // each id. For example, vehicle 7 with passenger 3 and attached 12 and 13 writes 7, 3,
        // then 3, 12, 13.
        FriendlyByteBuf mount = new FriendlyByteBuf(Unpooled.buffer());
        mount.d(vehicleId);
        mount.d(passengerList.size());
        for (Integer i : passengerList) { mount.d(i); }
        return new ClientboundSetPassengersPacket(mount);
    }

    private ClientboundSetEntityDataPacket handleEntityDataPacket(ClientboundSetEntityDataPacket packet) {
        GlowManager glowManager = MythicBukkit.inst().getGlowManager();
        GlowData glowData = glowManager.getGlowData(packet.a());
        if (glowData == null) return packet;
        SynchedEntityData.b<?> data = packet.c().getFirst();
        // Only the first item is examined, and only when its a() is 0; any other first item leaves
        // the packet as sent.
        if (data.a() != 0) return packet;
        byte dataValue = (byte) data.c();
        // Compares the bit 0x40 the server sent with whether this player is in the glow data map,
        // so each viewer can see a different glow state.
        boolean internalGlowValue = (dataValue & 0x40) == 0x40;
        boolean currentGlowValue = glowData.data().containsKey(player.getUniqueId());
        if (internalGlowValue == currentGlowValue) return packet;
        // Sets or clears only bit 0x40. For example, 0x20 becomes 0x60 when this player should see
        // the glow, and 0x60 becomes 0x20 when not.
        byte newValue = (byte) (currentGlowValue ? (dataValue | 0x40) : (dataValue & ~0x40));
        // A copy of the list is changed and returned in a new packet.
        List<SynchedEntityData.b<?>> items = new ArrayList<>(packet.c());
        items.set(0, SynchedEntityData.b.a(new EntityDataAccessor<>(0, EntityDataSerializers.BYTE), newValue));
        return new ClientboundSetEntityDataPacket(packet.a(), items);
    }

    public void enablePlayerActionEvent() {
        readInterceptors.register(ServerboundPlayerActionPacket.class, this::handlePlayerAction);
    }

    private ServerboundPlayerActionPacket handlePlayerAction(ServerboundPlayerActionPacket packet) {
        // Action and direction are matched to enum constants by name, the direction after
        // upper-casing. valueOf throws when a name has no matching constant.
        var action = PlayerActionPacketEvent.Action.valueOf(packet.d().toString());
        var location = new AbstractLocation(BukkitAdapter.adapt(player.getWorld()), packet.a().getX(), packet.a().getY(), packet.a().getZ());
        var direction = AbstractDirection.valueOf(packet.c().toString().toUpperCase());

        var event = new PlayerActionPacketEvent(player, action, location, direction);
        Events.call(event);
        // Returning null for a cancelled event makes channelRead drop the packet.
        if (event.isCancelled()) return null;

        return packet;
    }
}
