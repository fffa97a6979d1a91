/*
 * Renders a dropped-item entity that exists only as packets sent to clients, building on
 * VirtualEntity, which supplies the entity id, the spawn-packet builder and writeData.
 * createSpawnPacket picks the entity type. createDataPacket turns the PacketItem wrapper's changed
 * properties into one metadata packet. collect sends one player a pickup packet for this item.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.virtual;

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

import org.bukkit.craftbukkit.v1_21_R6.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R6.inventory.CraftItemStack;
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
        Player player = BukkitAdapter.adapt(target);
        int playerId = ((CraftPlayer) player).getHandle().az();
        // The packet is built on the calling thread, naming this entity as the collected item and
        // the value read from the player's handle as the collector. Only the send runs as an async
        // task, and only the target player receives it.
        PacketPlayOutCollect collectPacket = new PacketPlayOutCollect(getEntityId(), playerId, 1);
        Schedulers.async().run(() -> ((CraftPlayer)player).getHandle().g.b(collectPacket));
    }

    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {
        return createSpawnPacket(EntityTypes.au);
    }

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // Returns null when nothing changed and no full resync is requested, so callers must treat
        // null as nothing to send.
        if (!getWrapper().isDirty() && !force) {
            return null;
        }
        getWrapper().clearDirty();
        List<DataWatcher.c<?>> buf = Lists.newArrayList();
        if (force) {
            // shared flags (invisible) and air supply
            writeData(buf, 0, DataWatcherRegistry.a, (byte) 32);
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
        }
        // General
        getWrapper().getHasGravity().ifDirty(bool -> writeData(buf, 5, DataWatcherRegistry.k, !bool), force);
        // The Bukkit item is converted to a fresh server-side copy each time it is written.
        getWrapper().getItem().ifDirty(itemStack -> writeData(buf, 8, DataWatcherRegistry.h, CraftItemStack.asNMSCopy(itemStack)), force);
        return new PacketPlayOutEntityMetadata(getEntityId(), buf);
    }
}
