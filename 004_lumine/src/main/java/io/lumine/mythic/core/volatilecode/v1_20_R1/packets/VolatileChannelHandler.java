/*
 * Sits in one player's Netty pipeline and passes every outbound and inbound packet through a pair
 * of PacketInterceptor instances. On the way out, mount packets gain the ids of holograms attached
 * to the vehicle. Entity metadata packets get their 0x40 bit set or cleared depending on whether
 * this player is in the entity's glow data. After each PacketPlayOutEntityDestroy, a
 * MythicRemoveEntityPacket event is raised for each value in packet.a(). Inbound interceptors stay
 * empty until enablePlayerActionEvent adds the PacketPlayInBlockDig handler, which drops the
 * packet when a PlayerActionPacketEvent is cancelled.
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

import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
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

        writeInterceptors = new PacketInterceptor()
                .register(PacketPlayOutMount.class, this::handlePassengerPacket)
                .register(PacketPlayOutEntityMetadata.class, this::handleEntityDataPacket)
                .registerPost(PacketPlayOutEntityDestroy.class, packet -> {
                    // Events are raised only while the plugin is enabled, and each one goes
                    // through Events.callSync.
                    if (MythicBukkit.inst().isEnabled()) {
                        packet.a().forEach(id -> Events.callSync(new MythicRemoveEntityPacket(id)));
                    }
                });

        readInterceptors = new PacketInterceptor();
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if(msg instanceof Packet<?> packet) {
            try {
                // A bundle is taken apart: each sub-packet goes through the modifiers, those that
                // come back null are left out, and a new bundle of the rest is written. Post
                // listeners run for each kept sub-packet before the bundle itself is written,
                // unlike the single-packet path below.
                if(packet instanceof ClientboundBundlePacket bundle) {
                    ArrayList<Packet<PacketListenerPlayOut>> list = new ArrayList<>();

                    for (Packet<PacketListenerPlayOut> subPacket : bundle.a()) {
                        Packet<PacketListenerPlayOut> result = this.writeInterceptors.accept(subPacket);
                        if(result == null) continue;

                        list.add(result);
                        this.writeInterceptors.acceptPost(subPacket);
                    }
                    msg = new ClientboundBundlePacket(list);
                    super.write(ctx, msg, promise);
                    return;
                }

                // A null from the interceptor drops the packet, and the post listener sees the
                // original packet only after it has been handed on.
                msg = writeInterceptors.accept(packet);
                if (msg != null) {
                    super.write(ctx, msg, promise);
                    writeInterceptors.acceptPost(packet);
                }
                return;
            } catch (Throwable t) {
                t.printStackTrace();
                return;
            }
        }
        // Objects that are not packets pass through untouched.
        super.write(ctx, msg, promise);
    }

    @Override
    public void channelRead(@NotNull ChannelHandlerContext ctx, @NotNull Object msg) throws Exception {
        if(msg instanceof Packet<?> packet) {
            // Follows the same pattern as write without a try block; Modifier and Listener already
            // catch their own errors.
            msg = readInterceptors.accept(packet);
            if (msg != null) {
                super.channelRead(ctx, msg);
                readInterceptors.acceptPost(packet);
            }
            return;
        }
        super.channelRead(ctx, msg);
    }

    private PacketPlayOutMount handlePassengerPacket(PacketPlayOutMount packet) {
        int vehicleId = packet.c();
        Collection<Integer> additions = MythicBukkit.inst().getHologramManager().getAttachedHolograms(vehicleId);
        // A null from the hologram manager means nothing is attached, so the packet is passed
        // through unchanged.
        if (additions == null) return packet;

        int[] oldPassengers = packet.a();

        // Combining the existing passengers and attached holograms into one list
        List<Integer> passengerList = Arrays.stream(oldPassengers)
                .boxed()
                .collect(Collectors.toList());

        passengerList.addAll(additions);

        // A new packet is built from a buffer holding vehicleId, the passenger count and then each
        // id. For example, passengers [5] plus holograms [9, 10] writes vehicleId, 3, 5, 9, 10.
        PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        mount.d(vehicleId);
        mount.d(passengerList.size());
        for(Integer i : passengerList) {
            mount.d(i);
        }
        return new PacketPlayOutMount(mount);
    }

    private PacketPlayOutEntityMetadata handleEntityDataPacket(PacketPlayOutEntityMetadata packet) {
        GlowManager glowManager = MythicBukkit.inst().getGlowManager();
        GlowData glowData = glowManager.getGlowData(packet.a());

        if (glowData == null) return packet;

        // Only the first entry is examined. An empty list makes get(0) throw, which Modifier
        // catches, and the original packet is sent.
        DataWatcher.b<?> data = packet.c().get(0);
        if (data.a() != 0) return packet; // 0 : Metadata is a byte with the entity bitmask

        byte dataValue = (byte) data.c();
        // Bit 0x40 in the byte is compared with whether this viewer's UUID is a key in the glow
        // data; when the two already agree, the packet is left alone.
        boolean internalGlowValue = (dataValue & 0x40) == 0x40;
        boolean currentGlowValue = glowData.data().containsKey(player.getUniqueId());

        if (internalGlowValue == currentGlowValue) return packet;

        // Worked example: byte 0x01 for a viewer in the glow data becomes 0x41, and byte 0x41 for
        // a viewer not in it becomes 0x01.
        byte newValue = (byte) (currentGlowValue ? dataValue | 0x40 : dataValue & ~0x40);
        // The packet's list is copied and changed, and a new packet instance is returned.
        List<DataWatcher.b<?>> newData = new ArrayList<>(packet.c());
        // Only entry 0 is replaced, with a byte entry at index 0, and the other entries keep their
        // order.
        newData.set(0, DataWatcher.b.a(new DataWatcherObject<>(0, DataWatcherRegistry.a), newValue));
        return new PacketPlayOutEntityMetadata(packet.a(), newData);
    }

    public void enablePlayerActionEvent() {
        // Calling this again registers the same handler once more and replaces the earlier entry
        // for PacketPlayInBlockDig.
        this.readInterceptors.register(PacketPlayInBlockDig.class, this::handlePlayerAction);
    }

    private PacketPlayInBlockDig handlePlayerAction(PacketPlayInBlockDig packet) {
        // valueOf throws when the action or direction name has no matching constant; Modifier then
        // logs the error and lets the original packet through.
        PlayerActionPacketEvent.Action action = PlayerActionPacketEvent.Action.valueOf(packet.d().toString());
        AbstractLocation location = new AbstractLocation(BukkitAdapter.adapt(this.player.getWorld()), packet.a().u(), packet.a().v(), packet.a().w());
        AbstractDirection direction = AbstractDirection.valueOf(packet.c().toString().toUpperCase());
        PlayerActionPacketEvent event = new PlayerActionPacketEvent(player, action, location, direction);
        // If a listener cancels the event, the null return makes channelRead drop the packet, and
        // no post listener runs for it.
        Events.call(event);

        if(event.isCancelled()) {
            return null;
        }

        return packet;
    }
}
