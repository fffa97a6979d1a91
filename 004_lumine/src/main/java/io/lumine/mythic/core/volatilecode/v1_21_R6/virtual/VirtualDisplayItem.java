/*
 * Renders an item display that exists only as packets. It shares the spawn path of the other
 * display renderers, and createDataPacket gathers the wrapper's changed properties into a single
 * metadata packet. A forced call adds the base entries and passes force to every ifDirty check. An
 * ordinary call sends only the properties whose callbacks run. The item and its display transform
 * occupy the last two indices, 23 and 24.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.virtual;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.volatilecode.virtual.PacketItemDisplay;

import java.util.List;

import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.world.entity.EntityTypes;

import org.bukkit.craftbukkit.v1_21_R6.inventory.CraftItemStack;

public class VirtualDisplayItem extends VirtualEntity implements PacketItemDisplay.PacketItemDisplayEntityRenderer {

    public VirtualDisplayItem(PacketItemDisplay wrapper) {
        super(wrapper);
    }

    @Override
    public PacketItemDisplay<VirtualDisplayItem> getWrapper() {
        return (PacketItemDisplay<VirtualDisplayItem>) super.getWrapper();
    }

    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {
        return createSpawnPacket(EntityTypes.av);
    }

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // Returns null when the wrapper is clean and no forced sync is requested. Callers must
        // handle null.
        if (!getWrapper().isDirty() && !force) return null;

        // Clearing happens up front. Whether each entry is written is still decided by that
        // property's own ifDirty check.
        getWrapper().clearDirty();

        List<DataWatcher.c<?>> buf = Lists.newArrayList();
        if (force) {
            writeData(buf, 0, DataWatcherRegistry.a, (byte) (0x20)); // Invis 0x20
            // The base entries are included only when forced, as at spawn. They are never part of
            // an incremental update.
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
        }

        getWrapper().getInterpolationDelay().ifDirty(value -> {
            writeData(buf, 8, DataWatcherRegistry.b, value);
        }, force);
        getWrapper().getInterpolationDuration().ifDirty(value -> {
            writeData(buf, 9, DataWatcherRegistry.b, value);
            // Both interpolation indices get the same duration value.
            writeData(buf, 10, DataWatcherRegistry.b, value);
        }, force);

        // Transform
        getWrapper().getTranslation().ifDirty(vector3f -> {
            // Translation and scale share one serializer and go to the adjacent indices 11 and 12.
            writeData(buf, 11, DataWatcherRegistry.I, vector3f);
        }, force);
        getWrapper().getScale().ifDirty(vector3f -> {
            writeData(buf, 12, DataWatcherRegistry.I, vector3f);
        }, force);

        // Left and right rotations
        getWrapper().getRotationLeft().ifDirty(value -> {
            writeData(buf, 13, DataWatcherRegistry.J, value);
        }, force);
        getWrapper().getRotationRight().ifDirty(value -> {
            writeData(buf, 14, DataWatcherRegistry.J, value);
        }, force);

        // Billboard data
        getWrapper().getBillboard().ifDirty(value -> {
            // The ordinal is narrowed to a byte, so the enum's declaration order defines the value
            // on the wire.
            writeData(buf, 15, DataWatcherRegistry.a, (byte) value.ordinal());
        }, force);
        getWrapper().getBrightness().ifDirty(value -> {
            writeData(buf, 16, DataWatcherRegistry.b, value);
        }, force);

        getWrapper().getViewRange().ifDirty(value -> {
            writeData(buf, 17, DataWatcherRegistry.d, value);
        }, force);
        getWrapper().getWidth().ifDirty(value -> {
            writeData(buf, 20, DataWatcherRegistry.d, value);
        }, force);
        getWrapper().getHeight().ifDirty(value -> {
            writeData(buf, 21, DataWatcherRegistry.d, value);
        }, force);

        getWrapper().getItem().ifDirty(itemStack -> {
            // The Bukkit item is copied into a server item stack for the entry. Later changes to
            // the Bukkit item reach clients only after the property is marked dirty again.
            writeData(buf, 23, DataWatcherRegistry.h, CraftItemStack.asNMSCopy(itemStack));
        }, force);
        getWrapper().getDisplayTransform().ifDirty(display -> {
            // A null display transform is sent as 0. Any other value is sent as its ordinal, so
            // for example the third constant goes out as 2.
            writeData(buf, 24, DataWatcherRegistry.a, display == null ? (byte) 0 : (byte) display.ordinal());
        }, force);
        // This packet may hold no entries when the wrapper was dirty only for reasons outside this
        // list.
        return new PacketPlayOutEntityMetadata(getEntityId(), buf);
    }
}
