/*
 * Sits in a player's Netty pipeline and lets PacketInterceptor entries rewrite, drop or observe
 * packets in both directions. Outbound packets, including each member of a bundle, pass through
 * writeInterceptors: mount packets gain attached hologram ids, entity metadata gets its glow bit
 * set per viewer, and destroy packets raise MythicRemoveEntityPacket events after being written.
 * Inbound packets pass through readInterceptors, which stay empty until enablePlayerActionEvent
 * adds a dig handler. An interceptor returning null drops the packet.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.packets;

import io.lumine.mythic.api.adapters.AbstractDirection;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicRemoveEntityPacket;
import io.lumine.mythic.bukkit.events.PlayerActionPacketEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.glow.GlowData;
import io.lumine.mythic.core.glow.GlowManager;
import io.lumine.mythic.core.volatilecode.v1_21_R1.VolatilePacketHandlerImpl;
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

import org.bukkit.craftbukkit.v1_21_R1.entity.CraftPlayer;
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
        // The cast requires a CraftPlayer; any other Player implementation fails here with
        // ClassCastException.
        this.serverPlayer = ((CraftPlayer) player).getHandle();

        // PacketInterceptor matches on the packet's exact class, and registering the same class
        // again replaces the earlier handler.
        this.writeInterceptors = new PacketInterceptor()
                .register(PacketPlayOutMount.class, this::handlePassengerPacket)
                .register(PacketPlayOutEntityMetadata.class, this::handleEntityDataPacket)
                .registerPost(PacketPlayOutEntityDestroy.class, (packet) -> {
                    // When MythicBukkit reports it is not enabled, no events fire; otherwise one
                    // MythicRemoveEntityPacket is raised through Events.callSync for each element
                    // of b().
                    if (MythicBukkit.inst().isEnabled())
                        packet.b().forEach((key) -> Events.callSync(new MythicRemoveEntityPacket(key)));
                });

        this.readInterceptors = new PacketInterceptor();
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof Packet<?> packet) {
            try {

                // Bundles are unpacked so each sub-packet meets its own interceptor; a null result
                // leaves that sub-packet out, and post listeners run on the transformed sub-packet
                // before the rebuilt bundle is written.
                if (packet instanceof ClientboundBundlePacket bundle) {
                    var list = new ArrayList<Packet<? super PacketListenerPlayOut>>();

                    for (Packet<? super PacketListenerPlayOut> subPacket : bundle.b()) {
                        subPacket = this.writeInterceptors.accept(subPacket);
                        if (subPacket == null)
                            continue;

                        list.add(subPacket);
                        this.writeInterceptors.acceptPost(subPacket);
                    }

                    // A new bundle is always built, even if no sub-packet changed, and it is
                    // written even when every sub-packet was dropped.
                    msg = new ClientboundBundlePacket(list);
                    super.write(ctx, msg, promise);
                    return;
                }

                // A null result returns without calling super.write; otherwise the post listener
                // receives the original packet once the write call returns.
                msg = this.writeInterceptors.accept(packet);
                if (msg == null)
                    return;

                super.write(ctx, msg, promise);
                this.writeInterceptors.acceptPost(packet);
                return;
            } catch (Throwable t) {
                t.printStackTrace();
                return;
            }
        }

        super.write(ctx, msg, promise);
    }

    @Override
    public void channelRead(@NotNull ChannelHandlerContext ctx, @NotNull Object msg) throws Exception {
        if (msg instanceof Packet<?> packet) {
            // Inbound packets follow the single-packet outbound path: null drops the packet so the
            // server never handles it, and post listeners see the original.
            msg = this.readInterceptors.accept(packet);
            if (msg == null)
                return;

            super.channelRead(ctx, msg);
            this.readInterceptors.acceptPost(packet);
            return;
        }

        super.channelRead(ctx, msg);
    }

    private PacketPlayOutMount handlePassengerPacket(PacketPlayOutMount packet) {

        // Get vehicle id
        int vehicleId = packet.e();

        // Get all attached holograms
        Collection<Integer> additions = MythicBukkit.inst().getHologramManager().getAttachedHolograms(vehicleId);

        // If none are attached, return old packet
        if (additions == null) {
            return packet;
        }

        // Get old passenger list
        int[] oldPassengers = packet.b();
        // Example: passengers [5] plus attached holograms [12, 13] give [5, 12, 13]; an id already
        // present is appended again, since addAll keeps duplicates.
        var passengerList = Arrays.stream(oldPassengers).boxed().collect(Collectors.toList());
        passengerList.addAll(additions);

        // The packet is rebuilt by writing the vehicle id, the list size and each id into a fresh
        // buffer and decoding it through PacketPlayOutMount.a, so the write order must match what
        // that decoder reads; for the example above the buffer holds the vehicle id, 3, 5, 12, 13.
        PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        mount.c(vehicleId);

        mount.c(passengerList.size());
        for (Integer i : passengerList) {
            mount.c(i);
        }

        return PacketPlayOutMount.a.decode(mount);
    }

    private PacketPlayOutEntityMetadata handleEntityDataPacket(PacketPlayOutEntityMetadata packet) {
        GlowManager glowManager = MythicBukkit.inst().getGlowManager();
        GlowData glowData = glowManager.getGlowData(packet.b());

        if (glowData == null) {
            return packet;
        }

        // Only the first metadata entry is examined, and only when its a() is 0; an empty list
        // throws here, which the Modifier catches, logs and answers with the unmodified packet.
        DataWatcher.c<?> data = packet.e().get(0);
        if (data.a() != 0) {
            return packet;
        }

        // flags
        byte dataValue = (byte) data.c();

        // Determine if the entity currently has glow
        boolean internalGlowValue = (dataValue & (1L << (6 /* glow index */))) == 1L << (6 /* glow index */);

        // Check if information we want to send is already what the player has
        boolean currentGlowValue = glowData.data().containsKey(player.getUniqueId());

        // Glow is wanted when this viewer's UUID is a key of glowData.data(); if the packet's bit
        // already agrees, nothing is rebuilt.
        if (internalGlowValue == currentGlowValue) {
            return packet;
        }

        // Set bitmask
        byte newValue = (byte) (currentGlowValue ? (dataValue | (1L << (6))) : dataValue & (~(1L << (6))));

        // Example: flags 0x20 for a viewer in the map become 0x20 | 0x40 = 0x60, and flags 0x60
        // for a viewer not in it become 0x20. Entries are copied into a new list and packet, so
        // replacing index 0 leaves the incoming packet's list unchanged.
        List<DataWatcher.c<?>> packedItems = new ArrayList<>();
        packedItems.addAll(packet.e());
        packet = new PacketPlayOutEntityMetadata(packet.b(), packedItems);
        packet.e().set(0, DataWatcher.c.a(new DataWatcherObject(0, DataWatcherRegistry.a), newValue));
        return packet;
    }

    /**
     * Calling this again only replaces the same dig handler.
     */
    public void enablePlayerActionEvent() {
        this.readInterceptors.register(PacketPlayInBlockDig.class, this::handlePlayerAction);
    }

    private PacketPlayInBlockDig handlePlayerAction(PacketPlayInBlockDig packet) {
        // Action and direction are matched by enum name; a name with no match throws
        // IllegalArgumentException, which the Modifier catches, logs and answers by passing the
        // packet through.
        PlayerActionPacketEvent.Action action = PlayerActionPacketEvent.Action.valueOf(packet.f().toString());
        AbstractLocation location = new AbstractLocation(BukkitAdapter.adapt(this.player.getWorld()), packet.b().u(),
                packet.b().v(), packet.b().w());
        AbstractDirection direction = AbstractDirection.valueOf(packet.e().toString().toUpperCase());

        PlayerActionPacketEvent event = new PlayerActionPacketEvent(player, action, location, direction);
        Events.call(event);

        // A cancelled event returns null, so channelRead drops the packet.
        if (event.isCancelled())
            return null;

        return packet;
    }
}
