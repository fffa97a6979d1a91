/*
 * Shows a dropped item to clients through packets and can play the pickup animation toward a
 * player. Spawning uses the shared helper with the item type. createDataPacket fills the gravity
 * and item slots from the wrapper's changed properties.
 */
package io.lumine.mythic.core.volatilecode.v26_3.virtual;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketItem;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;

import java.util.List;

import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundTakeItemEntityPacket;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityTypes;

import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.inventory.CraftItemStack;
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
        int playerId = ((CraftPlayer) player).getHandle().getId();
        // The pickup always sends an amount of 1, whatever the stack size.
        ClientboundTakeItemEntityPacket collectPacket = new ClientboundTakeItemEntityPacket(this.getEntityId(), playerId, 1);
        // The packet is sent from an async task. The target must adapt to a CraftPlayer for the
        // casts above to succeed.
        Schedulers.async().run(() -> ((CraftPlayer) player).getHandle().connection.send(collectPacket));
    }

    @Override
    public ClientboundAddEntityPacket createSpawnPacket() {
        return this.createSpawnPacket(EntityTypes.ITEM);
    }

    @Override
    public ClientboundSetEntityDataPacket createDataPacket(boolean force) {
        // This is the same dirty-and-force gate as the other virtual entities: it returns null
        // when nothing changed and no full packet is asked for, and it clears the wrapper's flag
        // before writing.
        if (!this.getWrapper().isDirty() && !force) {
            return null;
        }
        this.getWrapper().clearDirty();

        List<SynchedEntityData.DataValue<?>> buf = Lists.newArrayList();
        if (force) {
            this.writeData(buf, 0, EntityDataSerializers.BYTE, (byte) 0x20);
            this.writeData(buf, 1, EntityDataSerializers.INT, Integer.MAX_VALUE);
        }

        // Slot 5 takes the inverse of hasGravity, so an item with gravity writes false and one
        // without writes true.
        this.getWrapper().getHasGravity().ifDirty(hasGravity -> writeData(buf, 5, EntityDataSerializers.BOOLEAN, !hasGravity), force);
        this.getWrapper().getItem().ifDirty(itemStack -> writeData(buf, 8, EntityDataSerializers.ITEM_STACK, CraftItemStack.asNMSCopy(itemStack)), force);

        return new ClientboundSetEntityDataPacket(this.getEntityId(), buf);
    }
}
