/*
 * Renders a packet-only item display. It mirrors the block display, but ends its metadata with the
 * item stack and the display transform instead of a block state. Spawn, movement and send packets
 * come from VirtualEntity, which calls createDataPacket with force set to true when a viewer first
 * sees the entity.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.virtual;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.volatilecode.virtual.PacketItemDisplay;

import java.util.List;

import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.world.entity.EntityTypes;

import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack;

public class VirtualDisplayItem extends VirtualEntity implements PacketItemDisplay.PacketItemDisplayEntityRenderer {

    public VirtualDisplayItem(PacketItemDisplay wrapper) {
        super(wrapper);
    }

    @Override
    public PacketItemDisplay<VirtualDisplayItem> getWrapper() {
        // The cast holds because the only constructor takes a PacketItemDisplay and passes it to
        // the superclass.
        return (PacketItemDisplay) super.getWrapper();
    }


    /* ################################################## */
    /* ###################  SPAWNING  ################### */
    /* ################################################## */

    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {
    	// Only the entity type EntityTypes.at is set here; the shared builder supplies the id,
    	// UUID and location.
    	return super.createSpawnPacket(EntityTypes.at);
    }


    /* ################################################## */
    /* ##################  ATTRIBUTES  ################## */
    /* ################################################## */

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // Returns null when the wrapper is clean and the call is not forced. Clearing the flag
        // before reading the properties means a change made during the build is left for the next
        // call.
        if (!getWrapper().isDirty() && !force) return null;
        getWrapper().clearDirty();
        final List<DataWatcher.c<?>> buf = Lists.newArrayList();

        /* ENTITY METADATA */
        if (force) {
            // These header entries are written only when forced, for example in the spawn bundle.
            writeData(buf, 0, DataWatcherRegistry.a, (byte) (0x20));
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
        }

        // Interpolation Begin
        getWrapper().getInterpolationDelay().ifDirty(value -> writeData(buf, 8, DataWatcherRegistry.b, value), force);
        // The same duration feeds both index 9 and index 10, so the two cannot be set apart
        // through this wrapper.
        getWrapper().getInterpolationDuration().ifDirty(value -> {
            writeData(buf, 9, DataWatcherRegistry.b, value); // Transformation interpolation duration
            writeData(buf, 10, DataWatcherRegistry.b, value); // Teleportation Duration
        }, force);
        getWrapper().getTranslation().ifDirty(vector3f -> writeData(buf, 11, DataWatcherRegistry.H, vector3f), force);
        getWrapper().getScale().ifDirty(vector3f -> writeData(buf, 12, DataWatcherRegistry.H, vector3f), force);
        getWrapper().getRotationLeft().ifDirty(value -> writeData(buf, 13, DataWatcherRegistry.I, value), force);
        getWrapper().getRotationRight().ifDirty(value -> writeData(buf, 14, DataWatcherRegistry.I, value), force);
        // The billboard enum is sent by ordinal as a byte, for example ordinal 1 becomes byte 1.
        getWrapper().getBillboard().ifDirty(value -> writeData(buf, 15, DataWatcherRegistry.a, (byte) value.ordinal()), force);
        // Interpolation End

        getWrapper().getBrightness().ifDirty(value -> writeData(buf, 16, DataWatcherRegistry.b, value), force);
        // Indices 18 and 19 are skipped; view range, width and height share DataWatcherRegistry.d.
        getWrapper().getViewRange().ifDirty(value -> writeData(buf, 17, DataWatcherRegistry.d, value), force);
        getWrapper().getWidth().ifDirty(value -> writeData(buf, 20, DataWatcherRegistry.d, value), force);
        getWrapper().getHeight().ifDirty(value -> writeData(buf, 21, DataWatcherRegistry.d, value), force);
        // The Bukkit item is copied into a native stack with asNMSCopy on every write, so later
        // edits to the Bukkit stack are not seen until the item property is written again.
        getWrapper().getItem().ifDirty(itemStack -> writeData(buf, 23, DataWatcherRegistry.h, CraftItemStack.asNMSCopy(itemStack)), force);
        // A null transform is sent as 0; otherwise the enum's ordinal is used, for example ordinal
        // 3 becomes byte 3.
        getWrapper().getDisplayTransform().ifDirty(display -> writeData(buf, 24, DataWatcherRegistry.a, (display == null ? 0 : (byte) display.ordinal())), force);

        return new PacketPlayOutEntityMetadata(getEntityId(), buf);
    }

}
