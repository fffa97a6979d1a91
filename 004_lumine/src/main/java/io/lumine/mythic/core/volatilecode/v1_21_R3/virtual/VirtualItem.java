/*
 * Renders a dropped item as packets: the spawn uses the shared builder, and the metadata carries
 * the gravity flag and the item stack. collect() sends a pickup of this item to one player.
 * createDataPacket sends only what the wrapper marks dirty unless forced, and a forced packet also
 * gets the entries at indices 0 and 1.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3.virtual;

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

import org.bukkit.craftbukkit.v1_21_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R3.inventory.CraftItemStack;
import org.bukkit.entity.Player;

public class VirtualItem extends VirtualEntity implements PacketItem.PacketItemEntityRenderer {

    public VirtualItem(PacketItem wrapper) {
        super(wrapper);
    }

    @Override
    public PacketItem<VirtualItem> getWrapper() {
        return (PacketItem<VirtualItem>) super.getWrapper();
    }

    @Override
    public void collect(AbstractPlayer target) {
        Player player = BukkitAdapter.adapt(target);
        // The collect packet names this item's entity id, the player's entity id from ar(), and a
        // count of 1. It goes only to that player and is queued on the async scheduler rather than
        // sent on the calling thread.
        int playerId = ((CraftPlayer) player).getHandle().ar();
        PacketPlayOutCollect collectPacket = new PacketPlayOutCollect(
                getEntityId(),
                playerId,
                1
        );
        Schedulers.async().run(() -> ((CraftPlayer) player).getHandle().f.b(collectPacket));
    }

    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {
        return createSpawnPacket(EntityTypes.aq);
    }

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // With nothing dirty and no force there is nothing to send, so null is returned instead of
        // an empty packet. The wrapper's flag is cleared before the fields are read, so a second
        // call without new changes also returns null.
        if (!getWrapper().isDirty() && !force) {
            return null;
        }
        getWrapper().clearDirty();

        List<DataWatcher.c<?>> buf = Lists.newArrayList();
        // invisible
        if (force) {
            VirtualEntity.writeData(buf, 0, DataWatcherRegistry.a, (byte) 0x20);
            VirtualEntity.writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
        }

        // isNoGravity
        getWrapper().getHasGravity().ifDirty(bool -> {
            // The wrapper stores has-gravity but index 5 holds the opposite, so true is written as
            // false.
            VirtualEntity.writeData(buf, 5, DataWatcherRegistry.k, !bool);
        }, force);

        getWrapper().getItem().ifDirty(itemStack -> {
            // asNMSCopy turns the Bukkit stack into the server item type stored at index 8.
            VirtualEntity.writeData(buf, 8, DataWatcherRegistry.h, CraftItemStack.asNMSCopy(itemStack));
        }, force);
        return new PacketPlayOutEntityMetadata(getEntityId(), buf);
    }

}
