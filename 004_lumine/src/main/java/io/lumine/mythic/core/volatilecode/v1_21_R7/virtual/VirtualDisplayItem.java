/*
 * Renders an item display entity purely through packets, spawned with EntityTypes.aw at the
 * wrapper's location. createDataPacket maps the shared display properties to metadata indices 8 to
 * 21, then adds the item at 23 and the display transform at 24. Each property is added through its
 * own ifDirty check, which also receives the force flag, and forced builds add the base entity
 * flags and air ticks as well.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.virtual;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.volatilecode.virtual.PacketItemDisplay;

import java.util.List;

import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.world.entity.EntityTypes;

import org.bukkit.craftbukkit.v1_21_R7.inventory.CraftItemStack;

public class VirtualDisplayItem extends VirtualEntity implements PacketItemDisplay.PacketItemDisplayEntityRenderer {

    public VirtualDisplayItem(PacketItemDisplay wrapper) {
        super(wrapper);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PacketItemDisplay<VirtualDisplayItem> getWrapper() {
        // Casts the inherited wrapper to the item display type; this relies on the constructor
        // having been given a PacketItemDisplay.
        return (PacketItemDisplay<VirtualDisplayItem>) super.getWrapper();
    }

    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {
        return createSpawnPacket(EntityTypes.aw);
    }

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // An unforced call on a clean wrapper yields null; otherwise the wrapper's dirty state is
        // cleared first.
        if (!getWrapper().isDirty() && !force) return null;
        getWrapper().clearDirty();

        List<DataWatcher.c<?>> buf = Lists.newArrayList();
        // Base flags and air ticks are written only when the build is forced.
        if (force) {
            // Base entity data
            writeData(buf, 0, DataWatcherRegistry.a, (byte) (1 << 5)); // Byte : Entity flags
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE); // Integer : Ticks Air
        }

        getWrapper().getInterpolationDelay().ifDirty(value -> writeData(buf, 8, DataWatcherRegistry.b, value), force);
        // The same duration is written to both index 9 and index 10.
        getWrapper().getInterpolationDuration().ifDirty(value -> {
            writeData(buf, 9, DataWatcherRegistry.b, value);
            writeData(buf, 10, DataWatcherRegistry.b, value);
        }, force);
        getWrapper().getTranslation().ifDirty((vector3f) -> {
            writeData(buf, 11, DataWatcherRegistry.J, vector3f);
        }, force);
        getWrapper().getScale().ifDirty((vector3f) -> {
            writeData(buf, 12, DataWatcherRegistry.J, vector3f);
        }, force);
        getWrapper().getRotationLeft().ifDirty(value -> writeData(buf, 13, DataWatcherRegistry.K, value), force);
        getWrapper().getRotationRight().ifDirty(value -> writeData(buf, 14, DataWatcherRegistry.K, value), force);
        // The billboard is encoded as its enum ordinal, so reordering the enum's constants changes
        // the byte sent.
        getWrapper().getBillboard().ifDirty((billboard) -> {
            writeData(buf, 15, DataWatcherRegistry.a, (byte) billboard.ordinal());
        }, force);
        getWrapper().getBrightness().ifDirty(value -> writeData(buf, 16, DataWatcherRegistry.b, value), force);
        getWrapper().getViewRange().ifDirty(value -> writeData(buf, 17, DataWatcherRegistry.d, value), force);
        getWrapper().getWidth().ifDirty(value -> writeData(buf, 20, DataWatcherRegistry.d, value), force);
        getWrapper().getHeight().ifDirty(value -> writeData(buf, 21, DataWatcherRegistry.d, value), force);
        getWrapper().getItem().ifDirty((itemStack) -> {
            // The Bukkit item is converted with CraftItemStack.asNMSCopy because index 23 carries
            // the server-side ItemStack.
            writeData(buf, 23, DataWatcherRegistry.h, CraftItemStack.asNMSCopy(itemStack)); // ItemStack
        }, force);
        getWrapper().getDisplayTransform().ifDirty((display) -> {
            // Write new byte
            writeData(buf, 24, DataWatcherRegistry.a, display == null ? (byte) 0 : (byte) display.ordinal()); // ItemDisplayMode
        }, force);

        return new PacketPlayOutEntityMetadata(getEntityId(), buf);
    }

}
