/*
 * Builds the client packets for an item display that exists only as packets. The spawn packet uses
 * EntityTypes.ar. createDataPacket writes each dirty wrapper property at its fixed metadata index,
 * or every property when forced. It uses the same layout as the block display, except index 23
 * holds an item stack and index 24 holds the display transform.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3.virtual;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.volatilecode.virtual.PacketItemDisplay;

import java.util.List;

import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.world.entity.EntityTypes;

import org.bukkit.craftbukkit.v1_21_R3.inventory.CraftItemStack;
import org.bukkit.entity.ItemDisplay;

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
        return createSpawnPacket(EntityTypes.ar);
    }

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // A clean, unforced wrapper yields null. Dirty state is cleared up front, so a returned
        // packet that is dropped loses those updates.
        if (!getWrapper().isDirty() && !force) return null;
        getWrapper().clearDirty();

        List<DataWatcher.c<?>> buf = Lists.newArrayList();

        if (force) {
            writeData(buf, 0, DataWatcherRegistry.a, (byte) (1 << 5));
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
        }

        getWrapper().getInterpolationDelay().ifDirty(value -> {
            writeData(buf, 8, DataWatcherRegistry.b, value);
        }, force);

        // Delay goes to index 8, while the single duration value is written to both 9 and 10.
        getWrapper().getInterpolationDuration().ifDirty(value -> {
            writeData(buf, 9, DataWatcherRegistry.b, value);
            writeData(buf, 10, DataWatcherRegistry.b, value);
        }, force);

        getWrapper().getTranslation().ifDirty(vector3f -> {
            writeData(buf, 11, DataWatcherRegistry.D, vector3f);
        }, force);

        getWrapper().getScale().ifDirty(vector3f -> {
            writeData(buf, 12, DataWatcherRegistry.D, vector3f);
        }, force);

        getWrapper().getRotationLeft().ifDirty(value -> {
            writeData(buf, 13, DataWatcherRegistry.E, value);
        }, force);

        getWrapper().getRotationRight().ifDirty(value -> {
            writeData(buf, 14, DataWatcherRegistry.E, value);
        }, force);

        // The byte is the billboard's enum ordinal and depends on that enum's declaration order.
        getWrapper().getBillboard().ifDirty(value -> {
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
            // The Bukkit item is converted to a server-side item stack with
            // CraftItemStack.asNMSCopy before it is stored at index 23.
            writeData(buf, 23, DataWatcherRegistry.h, CraftItemStack.asNMSCopy(itemStack));
        }, force);

        getWrapper().getDisplayTransform().ifDirty(display -> {
            // A null transform is written as the ordinal of NONE, so clearing the transform sends
            // that value instead of nothing. Any other transform is written as its own ordinal.
            writeData(buf, 24, DataWatcherRegistry.a, display == null ? (byte) ItemDisplay.ItemDisplayTransform.NONE.ordinal() : (byte) display.ordinal());
        }, force);

        return new PacketPlayOutEntityMetadata(getEntityId(), buf);
    }
}
