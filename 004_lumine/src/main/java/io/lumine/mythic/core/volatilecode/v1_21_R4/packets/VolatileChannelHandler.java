/*
 * A Netty duplex handler bound to one player's connection that routes packets through two
 * interceptors. The write interceptor adds attached holograms to mount packets and sets or clears
 * the glow flag per viewer. It also announces destroyed entity ids. The read interceptor is empty
 * until enablePlayerActionEvent adds a hook that turns block-dig packets into a cancellable
 * PlayerActionPacketEvent. Bundles are split up so that each packet inside passes through the same
 * hooks.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.packets;

import io.lumine.mythic.api.adapters.AbstractDirection;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicRemoveEntityPacket;
import io.lumine.mythic.bukkit.events.PlayerActionPacketEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.glow.GlowData;
import io.lumine.mythic.core.glow.GlowManager;
import io.lumine.mythic.core.volatilecode.v1_21_R4.VolatilePacketHandlerImpl;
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

import org.bukkit.craftbukkit.v1_21_R4.entity.CraftPlayer;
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
        // Outgoing hooks: mount and entity metadata packets may be rewritten. After a destroy
        // packet is written, each of its ids is announced.
        this.writeInterceptors = new PacketInterceptor().register(PacketPlayOutMount.class, this::handlePassengerPacket)
                .register(PacketPlayOutEntityMetadata.class, this::handleEntityDataPacket)
                .registerPost(PacketPlayOutEntityDestroy.class, packet -> {
                    // Events are fired only while the plugin is enabled, through Events.callSync,
                    // one MythicRemoveEntityPacket per id.
                    if (MythicBukkit.inst().isEnabled()) {
                        packet.b().forEach(id -> {
                            Events.callSync(new MythicRemoveEntityPacket(id));
                        });
                    }
                });
        // Starts empty, so reads pass through unchanged until enablePlayerActionEvent is called.
        this.readInterceptors = new PacketInterceptor();
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof Packet<?> packet) {
            try {
                // Each packet in a bundle is intercepted separately and the bundle is rebuilt from
                // the results. Packets a modifier drops are left out, and post listeners for the
                // kept packets run before the rebuilt bundle is written.
                if (packet instanceof ClientboundBundlePacket bundle) {
                    var list = new ArrayList<Packet<? super PacketListenerPlayOut>>();
                    for (var subPacket : bundle.b()) {
                        var result = this.writeInterceptors.accept(subPacket);
                        if (result == null) {
                            continue;
                        }
                        list.add(result);
                        this.writeInterceptors.acceptPost(subPacket);
                    }
                    msg = new ClientboundBundlePacket(list);
                    super.write(ctx, msg, promise);
                    return;
                }
                // For a single packet, a null result means nothing is written. Otherwise the post
                // listener runs after the write has been passed along.
                msg = this.writeInterceptors.accept(packet);
                if (msg != null) {
                    super.write(ctx, msg, promise);
                    this.writeInterceptors.acceptPost(packet);
                }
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
            // A read modifier returning null stops the packet here, and later handlers never see
            // it.
            msg = this.readInterceptors.accept(packet);
            if (msg == null) {
                return;
            }
            super.channelRead(ctx, msg);
            // Listeners run after the packet has been passed to the next handler.
            this.readInterceptors.acceptPost(packet);
            return;
        }
        super.channelRead(ctx, msg);
    }

    private PacketPlayOutMount handlePassengerPacket(PacketPlayOutMount packet) {
        int vehicleId = packet.e();
        // Mount packets for vehicles without attached holograms are left unchanged.
        Collection<Integer> additions = MythicBukkit.inst().getHologramManager().getAttachedHolograms(vehicleId);
        if (additions == null) {
            return packet;
        }

        // Hologram ids are added after the existing passengers. For example, vehicle 10 with
        // passenger 11 and holograms 20 and 21 produces passengers 11, 20, 21.
        int[] oldPassengers = packet.b();
        List<Integer> passengerList = Arrays.stream(oldPassengers).boxed().collect(Collectors.toList());
        passengerList.addAll(additions);

        // The rebuilt packet is written as the vehicle id, then the passenger count, then each id,
        // and read back through PacketPlayOutMount.a. The field order must match that decoder.
        PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        mount.c(vehicleId);
        mount.c(passengerList.size());
        for (Integer i : passengerList) {
            mount.c(i);
        }

        return PacketPlayOutMount.a.decode(mount);
    }

    @SuppressWarnings("unchecked")
    private PacketPlayOutEntityMetadata handleEntityDataPacket(PacketPlayOutEntityMetadata packet) {
        GlowManager glowManager = MythicBukkit.inst().getGlowManager();
        // Only entities with glow data are rewritten, and all other metadata packets pass through
        // unchanged.
        GlowData glowData = glowManager.getGlowData(packet.b());
        if (glowData == null) return packet;

        // Get the first DataWatcher.c item from the packet
        DataWatcher.c<?> data = packet.e().get(0);
        // Only the first item is examined, and only when its id is 0. An empty item list makes
        // get(0) throw, and Modifier catches that and sends the packet unchanged.
        if (data.a() != 0) return packet;

        // Read the byte value, as this should contain our internal glow flag
        byte dataValue = (byte) data.c();
        boolean internalGlowValue = (dataValue & 0x40) == 0x40;
        // The glow wanted for this viewer is whether their UUID is a key in the entity's glow
        // data. For example, value 0x01 for a viewer in the map becomes 0x41, and 0x41 for a
        // viewer not in the map becomes 0x01.
        boolean currentGlowValue = glowData.data().containsKey(this.player.getUniqueId());

        // If they match.. we don't need to change anything
        if (internalGlowValue == currentGlowValue) return packet;

        // Correct glow value
        byte newValue = (byte) (currentGlowValue ? (dataValue | 0x40) : (dataValue & ~0x40));

        // Build new DataWatcher.c with adjusted flag
        List<DataWatcher.c<?>> items = new ArrayList<>(packet.e());
        // A copy of the list is changed, with only the first item replaced, so the original
        // packet's list is left as it is.
        items.set(0, DataWatcher.c.a(new DataWatcherObject<>(0, DataWatcherRegistry.a), newValue));

        // The new packet keeps the original entity id.
        return new PacketPlayOutEntityMetadata(packet.b(), items);
    }

    @SuppressWarnings("unused")
    private void handlePlayerInput(PacketPlayInSteerVehicle packet) {}

    public void enablePlayerActionEvent() {
        // Registering again replaces the same block-dig hook, so repeated calls have no extra
        // effect.
        this.readInterceptors.register(PacketPlayInBlockDig.class, this::handlePlayerAction);
    }

    private PacketPlayInBlockDig handlePlayerAction(PacketPlayInBlockDig packet) {
        // The action and direction come from enum valueOf on the packet's names. A name with no
        // match throws, Modifier catches it, and the packet is forwarded unchanged.
        PlayerActionPacketEvent.Action action = PlayerActionPacketEvent.Action.valueOf(packet.f().toString());
        // The location is built from the three coordinates of the packet's position, in the
        // player's current world.
        AbstractLocation location = new AbstractLocation(BukkitAdapter.adapt(player.getWorld()), packet.b().u(), packet.b().v(), packet.b().w());
        AbstractDirection direction = AbstractDirection.valueOf(packet.e().toString().toUpperCase());

        PlayerActionPacketEvent event = new PlayerActionPacketEvent(player, action, location, direction);
        Events.call(event);

        // A cancelled event returns null, so channelRead drops the packet.
        if (event.isCancelled()) return null;
        return packet;
    }
}
