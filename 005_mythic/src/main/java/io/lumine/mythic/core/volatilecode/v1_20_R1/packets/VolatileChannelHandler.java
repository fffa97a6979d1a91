/*
 * Sits in one player's Netty pipeline and passes each outgoing and incoming game packet through a
 * PacketInterceptor before forwarding it. The only hook registered rewrites outgoing
 * PacketPlayOutMount packets so that hologram ids attached to the vehicle are added to its
 * passengers. Outgoing bundles are unpacked so each inner packet is intercepted on its own. A null
 * from accept drops the packet, and acceptPost runs only after a packet has been forwarded.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.packets;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.volatilecode.v1_20_R1.VolatilePacketHandlerImpl;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.PacketListenerPlayOut;
import net.minecraft.network.protocol.game.PacketPlayOutMount;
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

        // Only mount packets are rewritten on the way out; the read interceptor starts with
        // nothing registered.
        this.writeInterceptors = new PacketInterceptor()
                .register(net.minecraft.network.protocol.game.PacketPlayOutMount.class, this::handlePassengerPacket);

        this.readInterceptors = new PacketInterceptor();
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof net.minecraft.network.protocol.Packet<?> packet) {
            try {
                // Packets inside a bundle are intercepted one by one, and those that come back
                // null are left out of the new bundle, which is written even if that leaves it
                // empty.
                if (packet instanceof ClientboundBundlePacket bundle) {
                    var list = new ArrayList<net.minecraft.network.protocol.Packet<PacketListenerPlayOut>>();
                    for (var subPacket : bundle.a()) {
                         var result = writeInterceptors.accept(subPacket);
                         if (result == null) continue;

                         list.add(result);
                    }
                    var dataBund = new ClientboundBundlePacket(list);
                    msg = dataBund;

                    super.write(ctx, msg, promise);
                    // Here the post hooks receive the packets returned by accept, not the
                    // originals from the bundle.
                    for (var subPacket : list) {
                        writeInterceptors.acceptPost(subPacket);
                    }
                    return;
                }

                // A null result means nothing is written and acceptPost is skipped; otherwise
                // acceptPost gets the original packet rather than the one written.
                msg = writeInterceptors.accept(packet);
                if (msg != null) {
                    super.write(ctx, msg, promise);
                    writeInterceptors.acceptPost(packet);
                }
                return;
            } catch (Throwable t) {
                // Any failure while intercepting is printed and the message is not passed further
                // down the pipeline.
                t.printStackTrace();
                return;
            }
        }

        super.write(ctx, msg, promise);
    }

    @Override
    public void channelRead (@NotNull ChannelHandlerContext ctx, @NotNull Object msg) throws Exception {
        if (msg instanceof Packet<?> packet) {
            // Incoming packets follow the same rule: a null result keeps the packet from reaching
            // the next handler.
            msg = readInterceptors.accept(packet);
            if (msg == null) return;

            super.channelRead(ctx, msg);
            readInterceptors.acceptPost(packet);
            return;
        }

        super.channelRead(ctx, msg);
    }

    private PacketPlayOutMount handlePassengerPacket (net.minecraft.network.protocol.game.PacketPlayOutMount packet) {
        // The id read here keys the hologram lookup and is also the first value written to the
        // rebuilt packet.
        var vehicleId = packet.c();
        Collection<Integer> additions = MythicBukkit.inst().getHologramManager().getAttachedHolograms(vehicleId);
        // With no attached holograms the packet is returned unchanged.
        if (additions == null) return packet;

        var oldPassengers = packet.a();
        // Existing passengers stay first and hologram ids follow: passengers [5] with holograms
        // [7, 8] give [5, 7, 8].
        var passengerList = Arrays.stream(oldPassengers).boxed().collect(Collectors.<Integer>toList());
        passengerList.addAll(additions);

        // The replacement is built by serializing the vehicle id, the passenger count and then
        // each id, and reading them back through the PacketPlayOutMount buffer constructor; for
        // the example above that is the vehicle id, 3, 5, 7, 8.
        var mount = new PacketDataSerializer(Unpooled.buffer());
        mount.d(vehicleId);
        mount.d(passengerList.size());
        for (var i : passengerList) {
            mount.d(i);
        }

        return new PacketPlayOutMount(mount);

    }
}
