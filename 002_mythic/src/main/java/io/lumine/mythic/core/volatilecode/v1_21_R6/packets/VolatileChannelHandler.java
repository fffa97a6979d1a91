/*
 * Sits in a player's Netty pipeline and passes each outgoing and incoming game packet through an
 * interceptor chain, which returns the packet, a replacement, or null to drop it. Outgoing mount
 * packets gain the hologram passengers attached to the vehicle. Entity metadata has its glow bit
 * set or cleared for this viewer from the glow manager. Entity-destroy packets raise a removal
 * event after they are written. The enable methods add more hooks later: item-bearing packets go
 * through an event that can rewrite stacks, and incoming block-dig packets go through a
 * cancellable action event.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.packets;

import com.mojang.datafixers.util.Pair;

import io.lumine.mythic.api.adapters.AbstractDirection;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicPacketItemDataEvent;
import io.lumine.mythic.bukkit.events.MythicRemoveEntityPacket;
import io.lumine.mythic.bukkit.events.PlayerActionPacketEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.volatilecode.v1_21_R6.VolatilePacketHandlerImpl;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.ClientboundSetCursorItemPacket;
import net.minecraft.network.protocol.game.ClientboundSetPlayerInventoryPacket;
import net.minecraft.network.protocol.game.PacketListenerPlayOut;
import net.minecraft.network.protocol.game.PacketPlayInBlockDig;
import net.minecraft.network.protocol.game.PacketPlayInSteerVehicle;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutMount;
import net.minecraft.network.protocol.game.PacketPlayOutSetSlot;
import net.minecraft.network.protocol.game.PacketPlayOutWindowItems;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherObject;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

import org.bukkit.craftbukkit.v1_21_R6.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R6.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unchecked")
public class VolatileChannelHandler extends ChannelDuplexHandler {

    private final VolatilePacketHandlerImpl manager;
    private final Player player;
    private final EntityPlayer serverPlayer;

    /**
     * The write chain runs in write() and the read chain in channelRead(). The enable methods add
     * to both after construction, and the read chain starts empty.
     */
    private final PacketInterceptor writeInterceptors;
    private final PacketInterceptor readInterceptors;

    public VolatileChannelHandler(VolatilePacketHandlerImpl manager, Player player) {
        this.manager = manager;
        this.player = player;
        // The CraftPlayer cast means the constructor needs a CraftBukkit player.
        this.serverPlayer = ((CraftPlayer) player).getHandle();
        this.writeInterceptors = new PacketInterceptor()
                .register(PacketPlayOutMount.class, this::handlePassengerPacket)
                .register(PacketPlayOutEntityMetadata.class, this::handleEntityDataPacket)
                .registerPost(PacketPlayOutEntityDestroy.class, packet -> {
                    // Removal events are posted only while the plugin is enabled. Each destroyed
                    // entity id gets its own event through callSync, after the packet has gone to
                    // the next handler.
                    if (MythicBukkit.inst().isEnabled()) {
                        packet.b().forEach(id -> Events.callSync(new MythicRemoveEntityPacket(id)));
                    }
                });
        this.readInterceptors = new PacketInterceptor();
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        // Messages that are not packets skip interception and are written unchanged.
        if (msg instanceof Packet<?>) {
            var packet = (Packet<? super PacketListenerPlayOut>) msg;

            try {
                // Bundles are unpacked so every sub-packet goes through the chain, and any
                // sub-packet the chain nulls is left out of the rebuilt bundle. For example, a
                // bundle of three whose second entry returns null becomes a bundle of two. Post
                // hooks for the kept sub-packets run before the bundle itself is written.
                if (packet instanceof ClientboundBundlePacket bundle) {
                    var list = new ArrayList<Packet<? super PacketListenerPlayOut>>();
                    for (var subPacket : bundle.b()) {
                        var result = writeInterceptors.accept(subPacket);
                        if (result == null) {
                            continue;
                        }
                        list.add(result);
                        writeInterceptors.acceptPost(subPacket);
                    }

                    msg = new ClientboundBundlePacket(list);
                    super.write(ctx, msg, promise);
                    return;
                }

                // A null result drops the packet, and its post hooks then do not run.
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

        super.write(ctx, msg, promise);
    }

    @Override
    public void channelRead(@NotNull ChannelHandlerContext ctx, @NotNull Object msg) throws Exception {
        if (msg instanceof Packet<?>) {
            var packet = (Packet<? super PacketListenerPlayOut>) msg;
            // Same contract as write. A null result swallows the incoming packet so later handlers
            // never see it, and post hooks run only after forwarding.
            msg = readInterceptors.accept(packet);
            if (msg == null) {
                return;
            }
            super.channelRead(ctx, msg);
            readInterceptors.acceptPost(packet);
            return;
        }

        super.channelRead(ctx, msg);
    }

    private PacketPlayOutMount handlePassengerPacket(PacketPlayOutMount packet) {
        var vehicleId = packet.e();

        // When no holograms are attached to this vehicle id, the packet is returned untouched.
        var additions = MythicBukkit.inst().getHologramManager().getAttachedHolograms(vehicleId);
        if (additions == null) {
            return packet;
        }

        var oldPassengers = packet.b();
        // Existing passenger ids come first and attached hologram ids are appended. For example,
        // passengers [5] plus holograms [12, 13] become [5, 12, 13].
        var passengerList = Arrays.stream(oldPassengers).boxed().collect(Collectors.toList());
        passengerList.addAll(additions);
        // The replacement is built by writing vehicleId, the passenger count and each id into a
        // fresh buffer, then decoding it through PacketPlayOutMount.a. The write order therefore
        // has to match what that codec reads.
        var mount = new PacketDataSerializer(Unpooled.buffer());
        mount.c(vehicleId);
        mount.c(passengerList.size());
        for (var i : passengerList) {
            mount.c(i);
        }

        return (PacketPlayOutMount) PacketPlayOutMount.a.decode(mount);
    }

    @SuppressWarnings("rawtypes")
    private PacketPlayOutEntityMetadata handleEntityDataPacket(PacketPlayOutEntityMetadata packet) {
        var glowManager = MythicBukkit.inst().getGlowManager();

        var glowData = glowManager.getGlowData(packet.b());
        if (glowData == null) {
            return packet;
        }

        // Only the first entry is inspected, and only when its a() is 0, the same index the
        // replacement is built with below.
        var data = packet.e().get(0);
        if (data.a() != 0) {
            return packet;
        }

        var dataValue = (byte) data.c();
        // Bit 0x40 of that byte is compared with whether this viewer's UUID is in the glow data.
        // If the two already agree, the packet is reused.
        var internalGlowValue = (dataValue & 0x40) == 0x40;
        var currentGlowValue = glowData.data().containsKey(player.getUniqueId());
        if (internalGlowValue == currentGlowValue) {
            return packet;
        }

        // Other bits are kept. For example, 0x01 for a viewer in the map becomes 0x41, and 0x41
        // for a viewer not in it becomes 0x01.
        var newValue = (byte) (currentGlowValue ? dataValue | 0x40 : dataValue & ~0x40);
        // Entries are copied into a new list and a new packet, so replacing the first entry leaves
        // the incoming packet's list unmodified.
        var packedItems = new ArrayList<DataWatcher.c<?>>(packet.e());
        packet = new PacketPlayOutEntityMetadata(packet.b(), packedItems);
        packet.e().set(0, DataWatcher.c.a(new DataWatcherObject<Byte>(0, DataWatcherRegistry.a), newValue));
        return packet;
    }

    private void handlePlayerInput(PacketPlayInSteerVehicle packet) {
    }

    public void enablePlayerActionEvent() {
        this.readInterceptors.register(PacketPlayInBlockDig.class, this::handlePlayerAction);
    }

    public void enablePacketItemDataEvent() {
        // Until this is called, the packet types below pass through with their items unchanged.
        this.writeInterceptors
                .register(PacketPlayOutSetSlot.class, this::handleContainerSetSlotPacket)
                .register(PacketPlayOutWindowItems.class, this::handleContainerSetContentPacket)
                .register(ClientboundSetCursorItemPacket.class, this::handleSetCursorItemPacket)
                .register(ClientboundSetPlayerInventoryPacket.class, this::handleSetPlayerInventoryPacket)
                .register(PacketPlayOutEntityEquipment.class, this::handleSetEquipmentPacket);
    }

    private PacketPlayOutSetSlot handleContainerSetSlotPacket(PacketPlayOutSetSlot packet) {
        var original = packet.f();
        var edited = handleItemStack(original);
        // Reference comparison works because handleItemStack returns its own argument when no
        // listener edited the stack.
        if (edited == original) {
            return packet;
        }
        return new PacketPlayOutSetSlot(packet.b(), packet.g(), packet.e(), edited);
    }

    private PacketPlayOutWindowItems handleContainerSetContentPacket(PacketPlayOutWindowItems packet) {
        boolean changed = false;

        // Every stack is processed, plus the carried item. The packet is rebuilt only if at least
        // one comes back as a different object.
        var items = new ArrayList<ItemStack>(packet.f().size());
        for (var original : packet.f()) {
            var edited = handleItemStack(original);
            items.add(edited);
            changed |= edited != original;
        }

        var originalCarriedItem = packet.g();
        var carriedItem = handleItemStack(originalCarriedItem);
        changed |= carriedItem != originalCarriedItem;
        if (!changed) {
            return packet;
        }

        return new PacketPlayOutWindowItems(packet.b(), packet.e(), items, carriedItem);
    }

    private ClientboundSetCursorItemPacket handleSetCursorItemPacket(ClientboundSetCursorItemPacket packet) {
        var original = packet.b();
        var edited = handleItemStack(original);
        if (edited == original) {
            return packet;
        }
        return new ClientboundSetCursorItemPacket(edited);
    }

    private ClientboundSetPlayerInventoryPacket handleSetPlayerInventoryPacket(ClientboundSetPlayerInventoryPacket packet) {
        var original = packet.e();
        var edited = handleItemStack(original);
        if (edited == original) {
            return packet;
        }
        return new ClientboundSetPlayerInventoryPacket(packet.b(), edited);
    }

    private PacketPlayOutEntityEquipment handleSetEquipmentPacket(PacketPlayOutEntityEquipment packet) {
        boolean changed = false;

        // Slot keys and order are kept, and only the stacks are swapped.
        var slots = new ArrayList<Pair<EnumItemSlot, ItemStack>>(packet.e().size());
        for (var entry : packet.e()) {
            var original = entry.getSecond();
            var edited = handleItemStack(original);
            slots.add(Pair.of(entry.getFirst(), edited));
            changed |= edited != original;
        }
        if (!changed) {
            return packet;
        }

        return new PacketPlayOutEntityEquipment(packet.b(), slots);
    }

    private ItemStack handleItemStack(ItemStack itemStack) {
        // Null stacks, and stacks whose f() is true, are returned as-is without firing an event.
        if (itemStack == null || itemStack.f()) {
            return itemStack;
        }

        // Listeners get a Bukkit copy. A new NMS stack is made only when the event reports an
        // edit, so unedited stacks keep their identity.
        var event = new MythicPacketItemDataEvent(player, itemStack.asBukkitCopy());
        Events.call(event);
        if (!event.wasEdited()) {
            return itemStack;
        }
        return CraftItemStack.asNMSCopy(event.getItemStack());
    }

    private PacketPlayInBlockDig handlePlayerAction(PacketPlayInBlockDig packet) {
        // Action and direction are mapped by name with enum valueOf, which throws if a name has no
        // match. The location takes the three coordinates of b() in the player's current world.
        var action = PlayerActionPacketEvent.Action.valueOf(packet.f().toString());
        var location = new AbstractLocation(BukkitAdapter.adapt(player.getWorld()), packet.b().u(), packet.b().v(), packet.b().w());
        var direction = AbstractDirection.valueOf(packet.e().toString().toUpperCase());
        var event = new PlayerActionPacketEvent(player, action, location, direction);

        Events.call(event);
        // Returning null here makes channelRead drop the packet.
        if (event.isCancelled()) {
            return null;
        }

        return packet;
    }
}
