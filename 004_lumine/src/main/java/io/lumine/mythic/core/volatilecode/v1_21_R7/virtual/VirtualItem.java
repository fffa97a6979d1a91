/*
 * Builds the network packets that make a client show a packet-only dropped item and play its
 * pickup animation. The spawn packet comes from the inherited helper with a fixed entity type.
 * Metadata comes from the PacketItem wrapper's dirty-tracked values. The wrapper owns all state;
 * createDataPacket reads its dirty flag and then clears it, so a repeated unforced call with no
 * changes returns null.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.virtual;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketItem;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;

import java.util.List;

import net.minecraft.network.protocol.game.PacketPlayOutCollect;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.world.entity.EntityTypes;

import org.bukkit.craftbukkit.v1_21_R7.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R7.inventory.CraftItemStack;
import org.bukkit.entity.Player;

public class VirtualItem extends VirtualEntity implements PacketItem.PacketItemEntityRenderer {

    public VirtualItem(PacketItem wrapper) {
        super(wrapper);
    }

    /**
     * Narrows the inherited wrapper to PacketItem; the cast holds because the constructor only
     * accepts a PacketItem.
     */
    @Override
    public PacketItem<VirtualItem> getWrapper() {
        return (PacketItem<VirtualItem>) super.getWrapper();
    }

    @Override
    public void collect(AbstractPlayer target) {
        Player player = BukkitAdapter.adapt(target);
        int playerId = ((CraftPlayer) player).getHandle().aA();
        // The collect packet pairs this virtual entity's id with the player's entity id and a
        // count of 1.
        PacketPlayOutCollect collectPacket = new PacketPlayOutCollect(getEntityId(), playerId, 1);
        // The packet is built on the calling thread, then queued to that player's connection on an
        // async task.
        Schedulers.async().run(() -> ((CraftPlayer) player).getHandle().g.b(collectPacket));
    }

    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {
        return createSpawnPacket(EntityTypes.av);
    }

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // Null tells the caller that nothing changed and no packet is needed; force overrides this
        // to send the full state.
        if (!this.getWrapper().isDirty() && !force) {
            return null;
        }
        this.getWrapper().clearDirty();

        List<DataWatcher.c<?>> buf = Lists.newArrayList();

        // Only a forced, full-state packet writes the base entries at indices 0 and 1; incremental
        // packets leave them out.
        if (force) {
            writeData(buf, 0, DataWatcherRegistry.a, (byte) 32); // onFlags
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE); // noAirToken
        }

        // Entity-specific
        this.getWrapper().getHasGravity().ifDirty(bool -> writeData(buf, 5, DataWatcherRegistry.k, !bool), force);
        // Gravity is stored as "has gravity" but written inverted at index 5, so true sends false.
        // The item is sent as a server-side copy of the Bukkit stack.
        this.getWrapper().getItem().ifDirty(itemStack -> writeData(buf, 8, DataWatcherRegistry.h, CraftItemStack.asNMSCopy(itemStack)), force);

        return new PacketPlayOutEntityMetadata(getEntityId(), buf);
    }

}
