/*
 * Shows an item entity to clients through packets alone, driven by the state of its PacketItem
 * wrapper. It builds spawn and metadata packets and can send a collect packet to a player.
 * createDataPacket returns null when the wrapper is not dirty and force is false. Otherwise it
 * clears the wrapper's dirty flag and appends one entry for each field whose ifDirty check passes,
 * with force passed on to that check.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.virtual;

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

import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack;
import org.bukkit.entity.Player;

public class VirtualItem extends VirtualEntity implements PacketItem.PacketItemEntityRenderer {

    public VirtualItem(PacketItem wrapper) {
        super(wrapper);
    }

    @Override
    public PacketItem<VirtualItem> getWrapper() {
        return (PacketItem) super.getWrapper();
    }

    @Override
    public void collect(AbstractPlayer target) {
        final Player player = BukkitAdapter.adapt(target);
        final int playerId = ((CraftPlayer) player).getHandle().ar();
        // Passes this entity's id, the player's id and a count of 1, in that order.
        final PacketPlayOutCollect collectPacket = new PacketPlayOutCollect(this.getEntityId(), playerId, 1);
        // Only the send runs on the async scheduler; the packet and the player reference are taken
        // on the calling thread and captured by the lambda.
        Schedulers.async().run(() ->
                ((CraftPlayer) player).getHandle().g.b(collectPacket));
    }

    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {
        return this.createSpawnPacket(EntityTypes.as);
    }

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        if (!getWrapper().isDirty() && !force) return null;
        // The flag is cleared before any field is written, so a second non-forced call returns
        // null until the wrapper is marked dirty again.
        getWrapper().clearDirty();

        List<DataWatcher.c<?>> buf = Lists.newArrayList();
        if (force) {
            // These two fixed entries are written only on a forced packet, ahead of the field
            // entries.
            writeData(buf, 0, DataWatcherRegistry.a, (byte) 0x20);
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
        }
        // Gravity is written inverted: a wrapper value of true writes false at index 5.
        getWrapper().getHasGravity().ifDirty((bool) -> writeData(buf, 5, DataWatcherRegistry.k, !bool), force);
        // The Bukkit stack is converted with CraftItemStack.asNMSCopy before it is written at
        // index 8.
        getWrapper().getItem().ifDirty((itemStack -> writeData(buf, 8, DataWatcherRegistry.h, CraftItemStack.asNMSCopy(itemStack))), force);

        return new PacketPlayOutEntityMetadata(this.getEntityId(), buf);
    }
}
