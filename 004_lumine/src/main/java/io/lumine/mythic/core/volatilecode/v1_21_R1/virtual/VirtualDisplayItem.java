/*
 * Renders an item display that exists only as packets: a spawn packet for EntityTypes.ah and
 * metadata packets from a PacketItemDisplay wrapper. Forced packets carry every field; unforced
 * ones carry only the wrapper values reporting dirty, and the wrapper's dirty flag is cleared on
 * each packet built.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.virtual;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.volatilecode.virtual.PacketItemDisplay;

import java.util.List;

import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.world.entity.EntityTypes;

import org.bukkit.craftbukkit.v1_21_R1.inventory.CraftItemStack;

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
    return createSpawnPacket(EntityTypes.ah);
  }

  @Override
  public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
    // Returns null when the wrapper is clean and force is false, so callers must skip sending in
    // that case.
    if (!getWrapper().isDirty() && !force) {
      return null;
    }
    getWrapper().clearDirty();

    List<DataWatcher.c<?>> buf = Lists.newArrayList();

    if (force) {
      writeData(buf, 0, DataWatcherRegistry.a, (byte) 0x20); // Shared flags
      writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE); // Ticks
    }

    getWrapper().getInterpolationDelay().ifDirty((value) -> writeData(buf, 8, DataWatcherRegistry.b, value), force);
    // Interpolation duration fills both index 9 and index 10 with the same value.
    getWrapper().getInterpolationDuration().ifDirty((value) -> {
        writeData(buf, 9, DataWatcherRegistry.b, value);
        writeData(buf, 10, DataWatcherRegistry.b, value);
    }, force);
    getWrapper().getTranslation().ifDirty((vector3f) -> writeData(buf, 11, DataWatcherRegistry.D, vector3f), force); // Translation
    getWrapper().getScale().ifDirty((vector3f) -> writeData(buf, 12, DataWatcherRegistry.D, vector3f), force); // Scale
    getWrapper().getRotationLeft().ifDirty((value) -> writeData(buf, 13, DataWatcherRegistry.E, value), force); // Rotation left
    getWrapper().getRotationRight().ifDirty((value) -> writeData(buf, 14, DataWatcherRegistry.E, value), force); // Rotation right
    // Billboard and display transform go out as enum ordinals cast to byte.
    getWrapper().getBillboard().ifDirty((value) -> writeData(buf, 15, DataWatcherRegistry.a, (byte) value.ordinal()), force); // Billboard
    getWrapper().getBrightness().ifDirty((value) -> writeData(buf, 16, DataWatcherRegistry.b, value), force); // Brightness
    getWrapper().getViewRange().ifDirty((value) -> writeData(buf, 17, DataWatcherRegistry.d, value), force); // View range
    getWrapper().getWidth().ifDirty((value) -> writeData(buf, 20, DataWatcherRegistry.d, value), force); // Width
    getWrapper().getHeight().ifDirty((value) -> writeData(buf, 21, DataWatcherRegistry.d, value), force); // Height
    // The Bukkit stack is converted with CraftItemStack.asNMSCopy each time it is dirty or forced.
    getWrapper().getItem().ifDirty((itemStack) -> writeData(buf, 23, DataWatcherRegistry.h, CraftItemStack.asNMSCopy(itemStack)), force); // Item Stack
    // A null transform sends byte 0, the same byte as the enum's first constant, so the two are
    // sent identically.
    getWrapper().getDisplayTransform().ifDirty((display) -> writeData(buf, 24, DataWatcherRegistry.a, display == null ? 0 : (byte) display.ordinal()), force); // Item Transform (ItemDisplayTransform)

    // Apart from the two forced entries, entries follow the order of the ifDirty calls above.
    return new PacketPlayOutEntityMetadata(getEntityId(), buf);
  }

}
