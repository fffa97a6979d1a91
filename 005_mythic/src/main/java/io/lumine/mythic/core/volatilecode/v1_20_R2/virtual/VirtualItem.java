/*
 * Renders a packet-only entity of type EntityTypes.ad that carries an item stack. collect sends a
 * PacketPlayOutCollect that links the item to a player. When forced, its metadata packet adds
 * fixed setup entries, and the item entry goes through ifDirty with the force flag.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R2.virtual;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketItem;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.netty.buffer.Unpooled;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutCollect;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.world.entity.EntityTypes;

import org.bukkit.craftbukkit.v1_20_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R2.inventory.CraftItemStack;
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
        Player player = (Player) BukkitAdapter.adapt(target);
        int playerId = ((CraftPlayer) player).getHandle().ah();

        // The item's entity id comes first, the player's entity id from ah() second, and the third
        // argument is a fixed 1.
        PacketPlayOutCollect spawnItem = new PacketPlayOutCollect(getEntityId(), playerId, 1);

        // Unlike the base class, this always goes through Schedulers.async().run rather than
        // ensureAsync.
        Schedulers.async().run(() -> ((CraftPlayer) player).getHandle().c.b(spawnItem));
    }

    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {
        return createSpawnPacket(EntityTypes.ad);
    }

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // This returns null when nothing changed and no full send is asked for, so callers must
        // handle a null packet.
        if (!getWrapper().isDirty() && !force) {
            return null;
        }

        // The wrapper flag is cleared before writing, so the next unforced call returns null until
        // the wrapper is marked dirty again.
        getWrapper().clearDirty();

        PacketDataSerializer buf = new PacketDataSerializer(Unpooled.buffer());
        buf.c(getEntityId());

        if (force) {
            // Setup data
            writeData(buf, 0, DataWatcherRegistry.a, (byte) 0x20);
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
            writeData(buf, 5, DataWatcherRegistry.k, true);
        }

        getWrapper().getItem().ifDirty(itemStack -> {
            writeData(buf, 8, DataWatcherRegistry.h, CraftItemStack.asNMSCopy(itemStack));
        }, force);

        // This is written after every entry to close the list, so entries added later must go
        // above it.
        buf.k(0xFF);

        return new PacketPlayOutEntityMetadata(buf);
    }
}
