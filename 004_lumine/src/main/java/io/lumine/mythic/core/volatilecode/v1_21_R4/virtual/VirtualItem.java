/*
 * Renders a dropped item that exists only in packets. It builds the spawn packet for a fixed
 * entity type, a metadata packet from the wrapper's dirty properties, and a pickup packet for
 * collect. The wrapper holds the item state and its dirty flag, and createDataPacket both reads
 * and clears that flag, so each call uses up the pending changes. Forced packets add two base
 * entries that later updates leave out.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.virtual;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketItem;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutCollect;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.world.entity.EntityTypes;

import org.bukkit.craftbukkit.v1_21_R4.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R4.inventory.CraftItemStack;
import org.bukkit.entity.Player;

@SuppressWarnings("unchecked")
public class VirtualItem extends VirtualEntity implements PacketItem.PacketItemEntityRenderer {

    public VirtualItem(PacketItem wrapper) {
        super(wrapper);
    }

    @Override
    public PacketItem<VirtualItem> getWrapper() {
        // The cast holds because the constructor only accepts a PacketItem; only the generic
        // parameter is unchecked.
        return (PacketItem<VirtualItem>) super.getWrapper();
    }

    @Override
    public void collect(AbstractPlayer target) {
        final Player player = BukkitAdapter.adapt(target);
        // The player's handle value is read on the calling thread, before any scheduling.
        final int playerId = ((CraftPlayer) player).getHandle().ao();
        // This virtual entity's id is the collected entity, and the target player's handle value
        // is the collector.
        final PacketPlayOutCollect collectPacket = new PacketPlayOutCollect(this.getEntityId(), playerId, 1);

        // Only the send runs on the async scheduler, and the packet is fully built before the task
        // is queued.
        Schedulers.async().run(() -> {
            ((CraftPlayer) player).getHandle().f.b((Packet<?>) collectPacket);
        });
    }

    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {
        return this.createSpawnPacket(EntityTypes.ar);
    }

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // With nothing dirty and no force, no packet is built, so callers must treat null as
        // nothing to send.
        if (!(this.getWrapper().isDirty() || force)) {
            return null;
        }
        // The flag is cleared before any property is read, so an unforced call right after this
        // one returns null unless the wrapper is marked dirty again.
        this.getWrapper().clearDirty();

        List<DataWatcher.c<?>> buf = Lists.newArrayList();
        // Index 0 and 1 entries go out only on forced packets and are never repeated by
        // incremental updates.
        if (force) {
            this.writeData(buf, 0, DataWatcherRegistry.a, (byte) 32); // Invisible
            this.writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE); // Air Ticks
        }

        this.getWrapper().getHasGravity().ifDirty(bool -> {
            // The flag is inverted: a gravity value of true writes false at index 5, and false
            // writes true.
            this.writeData(buf, 5, DataWatcherRegistry.k, !bool);
        }, force);

        this.getWrapper().getItem().ifDirty(itemStack -> {
            // The Bukkit stack goes through asNMSCopy before it is stored at index 8.
            this.writeData(buf, 8, DataWatcherRegistry.h, CraftItemStack.asNMSCopy(itemStack));
        }, force);

        // Entries keep their write order: forced base entries first, then gravity, then item.
        return new PacketPlayOutEntityMetadata(this.getEntityId(), buf);
    }

}
