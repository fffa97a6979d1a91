/*
 * A per-player Netty duplex handler that runs outgoing and incoming game packets through two
 * PacketInterceptors. Outgoing mount packets gain passengers for attached holograms. Outgoing
 * entity-metadata packets have their glow bit set per viewer, and entity-destroy packets raise a
 * removal event per id. Incoming block-dig packets are intercepted only after
 * enablePlayerActionEvent() registers them, and the event can cancel them. Bundles are unpacked so
 * each contained packet goes through the same modifiers.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.packets;

import io.lumine.mythic.api.adapters.AbstractDirection;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicRemoveEntityPacket;
import io.lumine.mythic.bukkit.events.PlayerActionPacketEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.glow.GlowData;
import io.lumine.mythic.core.glow.GlowManager;
import io.lumine.mythic.core.volatilecode.v1_21_R7.VolatilePacketHandlerImpl;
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

import org.bukkit.craftbukkit.v1_21_R7.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class VolatileChannelHandler extends ChannelDuplexHandler {

    private final VolatilePacketHandlerImpl manager;
    /**
     * The viewer this channel belongs to; glow state is looked up against its UUID.
     */
    private final Player player;
    private final EntityPlayer serverPlayer;
    private final PacketInterceptor writeInterceptors;
    /**
     * Starts empty; only enablePlayerActionEvent adds to it.
     */
    private final PacketInterceptor readInterceptors;

    public VolatileChannelHandler(VolatilePacketHandlerImpl manager, Player player) {
        this.manager = manager;
        this.player = player;
        this.serverPlayer = ((CraftPlayer) player).getHandle();
        this.writeInterceptors = new PacketInterceptor()
                .register(PacketPlayOutMount.class, this::handlePassengerPacket)
                .register(PacketPlayOutEntityMetadata.class, this::handleEntityDataPacket)
                .registerPost(PacketPlayOutEntityDestroy.class, packet -> {
                    // The check skips event dispatch once the plugin is disabled, such as during
                    // shutdown.
                    if(MythicBukkit.inst().isEnabled()) {
                        // Fires one MythicRemoveEntityPacket through Events.callSync for each id
                        // in the destroy packet.
                        packet.b().forEach(id -> Events.callSync(new MythicRemoveEntityPacket(id)));
                    }
                });
        this.readInterceptors = new PacketInterceptor();
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if(msg instanceof Packet<?> packet) {
            try {
                // A bundle is rebuilt from its intercepted sub-packets, so modifiers see each
                // contained packet rather than the bundle itself.
                if(packet instanceof ClientboundBundlePacket bundle) {
                    ArrayList<Packet<? super PacketListenerPlayOut>> list = new ArrayList<>();

                    for (Packet<? super PacketListenerPlayOut> subPacket : bundle.b()) {
                        Packet<? super PacketListenerPlayOut> result = this.writeInterceptors.accept(subPacket);

                        // A sub-packet whose modifier returns null is left out of the rebuilt
                        // bundle instead of cancelling the whole bundle.
                        if(result == null) {
                            continue;
                        }

                        list.add(result);
                        // Post listeners get the original sub-packet, and they run before the
                        // rebuilt bundle is written.
                        this.writeInterceptors.acceptPost(subPacket);
                    }

                    msg = new ClientboundBundlePacket(list);

                    super.write(ctx, msg, promise);
                    return;
                }

                // A null result drops the packet; the promise is not passed to the next handler.
                msg = this.writeInterceptors.accept(packet);
                if(msg == null) {
                    return;
                }

                super.write(ctx, msg, promise);
                // This runs after super.write, so listeners observe packets already handed down
                // the pipeline, and they receive the original rather than the modified instance.
                this.writeInterceptors.acceptPost(packet);
                return;
            } catch (Throwable t) {
                // Any throwable during interception is printed and the message is not forwarded.
                t.printStackTrace();
                return;
            }
        }

        // Non-packet messages pass straight through.
        super.write(ctx, msg, promise);
    }

    @Override
    public void channelRead(@NotNull ChannelHandlerContext ctx, @NotNull Object msg) throws Exception {
        if(msg instanceof Packet<?> packet) {
            // A null result from a read modifier, such as a cancelled player action, stops the
            // packet from reaching the server's handler.
            msg = this.readInterceptors.accept(packet);
            if(msg == null) {
                return;
            }

            super.channelRead(ctx, msg);
            this.readInterceptors.acceptPost(packet);
            return;
        }

        super.channelRead(ctx, msg);
    }

    private PacketPlayOutMount handlePassengerPacket(PacketPlayOutMount packet) {
        int vehicleId = packet.e();
        // Null means no holograms are attached to this vehicle, so the packet is sent unchanged.
        Collection<Integer> additions = MythicBukkit.inst().getHologramManager().getAttachedHolograms(vehicleId);

        if(additions == null) {
            return packet;
        }

        int[] oldPassengers = packet.b();
        // Attached hologram ids are appended after the existing passengers. For example, vehicle
        // 10 with passenger [11] and holograms [20,21] becomes [11,20,21].
        List<Integer> passengerList = Arrays.stream(oldPassengers).boxed().collect(Collectors.toList());
        passengerList.addAll(additions);

        // The new packet is built by writing the vehicle id, the count and each passenger id into
        // a buffer and decoding it with the packet's codec. For the example above the values
        // written are 10, 3, 11, 20, 21.
        PacketDataSerializer mount = new PacketDataSerializer(Unpooled.buffer());
        mount.c(vehicleId);
        mount.c(passengerList.size());

        for(Integer i : passengerList) {
            mount.c(i);
        }

        return PacketPlayOutMount.a.decode(mount);
    }

    @SuppressWarnings({ "unchecked" })
    private PacketPlayOutEntityMetadata handleEntityDataPacket(PacketPlayOutEntityMetadata packet) {
        GlowManager glowManager = MythicBukkit.inst().getGlowManager();
        // Entities without glow data keep their metadata untouched.
        GlowData glowData = glowManager.getGlowData(packet.b());

        if(glowData == null) {
            return packet;
        }

        DataWatcher.c<?> data = packet.e().get(0);
        // Only the first packed entry is inspected, and only when its id is 0; otherwise the
        // packet is returned as is.
        if(data.a() != 0) {
            return packet;
        }

        byte dataValue = (byte) data.c();
        // Bit 6 (0x40) of that byte is compared against whether this viewer's UUID is in the glow
        // data.
        boolean internalGlowValue = (dataValue & (1 << 6)) == 0x40;
        boolean currentGlowValue = glowData.data().containsKey(this.player.getUniqueId());

        // When the bit already matches, no copy is made.
        if(internalGlowValue == currentGlowValue) {
            return packet;
        }

        // Set the bitmask for glowing if the condition is met, otherwise clear the bitmask
        byte newValue = (byte) (currentGlowValue ? (dataValue | (1 << 6)) : (dataValue & ~(1 << 6)));

        // Copies the items into a new list so replacing entry 0 leaves the incoming packet's list
        // unchanged. With 0x01 and glow on, the new byte is 0x41; with 0x41 and glow off, it is
        // 0x01.
        List<DataWatcher.c<?>> packedItems = new ArrayList<>(packet.e());
        packet = new PacketPlayOutEntityMetadata(packet.b(), packedItems);
        packet.e().set(0, DataWatcher.c.a(new DataWatcherObject<>(0, DataWatcherRegistry.a), newValue));
        return packet;
    }

    private void handlePlayerInput(PacketPlayInSteerVehicle packet) {

    }

    /**
     * Registers the block-dig modifier on the read side; calling it again just replaces the same
     * registration.
     */
    public void enablePlayerActionEvent() {
        this.readInterceptors.register(PacketPlayInBlockDig.class, this::handlePlayerAction);
    }

    private PacketPlayInBlockDig handlePlayerAction(PacketPlayInBlockDig packet) {
        // The NMS action name must exist in PlayerActionPacketEvent.Action; if it does not,
        // valueOf throws, the modifier logs the error and the original packet passes through.
        PlayerActionPacketEvent.Action action = PlayerActionPacketEvent.Action.valueOf(packet.f().toString());
        AbstractLocation location = new AbstractLocation(BukkitAdapter.adapt(this.player.getWorld()),
                packet.b().u(), packet.b().v(), packet.b().w());
        // The direction name is uppercased before valueOf, so it has to match an AbstractDirection
        // constant.
        AbstractDirection direction = AbstractDirection.valueOf(packet.e().toString().toUpperCase());
        PlayerActionPacketEvent event = new PlayerActionPacketEvent(this.player, action, location, direction);
        Events.call(event);

        // Returning null makes the read interceptor return null, so channelRead drops the packet.
        if(event.isCancelled()) {
            return null;
        }

        return packet;
    }
}
