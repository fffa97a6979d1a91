/*
 * Renders a block display that exists only as packets: a spawn packet for EntityTypes.j and
 * metadata packets built from a PacketBlockDisplay wrapper. createDataPacket writes every field
 * when forced and otherwise only the wrapper values reporting dirty, each at its fixed metadata
 * index.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.virtual;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.volatilecode.virtual.PacketBlockDisplay;

import java.util.List;

import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.world.entity.EntityTypes;

import org.bukkit.craftbukkit.v1_21_R1.block.data.CraftBlockData;

public class VirtualDisplayBlock extends VirtualEntity implements PacketBlockDisplay.PacketBlockDisplayEntityRenderer {

    public VirtualDisplayBlock(PacketBlockDisplay wrapper) {
        super(wrapper);
    }

    @Override
    public PacketBlockDisplay<VirtualDisplayBlock> getWrapper() {
        return (PacketBlockDisplay<VirtualDisplayBlock>) super.getWrapper();
    }

    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {
        return createSpawnPacket(EntityTypes.j);
    }

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // An unforced call on a clean wrapper returns null; the dirty flag is cleared before
        // writing, so repeated unforced calls return null until something changes.
        if (!getWrapper().isDirty() && !force) {
            return null;
        }
        getWrapper().clearDirty();

        List<DataWatcher.c<?>> buf = Lists.newArrayList();

        // Indexes 0 and 1 go out only on a forced packet.
        if (force) {
            writeData(buf, 0, DataWatcherRegistry.a, (byte) 0x20); // Shared flags
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE); // Ticks
        }

        getWrapper().getInterpolationDelay().ifDirty((value) -> writeData(buf, 8, DataWatcherRegistry.b, value), force);
        // One duration value is written to both index 9 and index 10.
        getWrapper().getInterpolationDuration().ifDirty((value) -> {
            writeData(buf, 9, DataWatcherRegistry.b, value);
            writeData(buf, 10, DataWatcherRegistry.b, value);
        }, force);
        getWrapper().getTranslation().ifDirty((vector3f) -> writeData(buf, 11, DataWatcherRegistry.D, vector3f), force); // Translation
        getWrapper().getScale().ifDirty((vector3f) -> writeData(buf, 12, DataWatcherRegistry.D, vector3f), force); // Scale
        getWrapper().getRotationLeft().ifDirty((value) -> writeData(buf, 13, DataWatcherRegistry.E, value), force); // Rotation left
        getWrapper().getRotationRight().ifDirty((value) -> writeData(buf, 14, DataWatcherRegistry.E, value), force); // Rotation right
        // The billboard is sent as its enum ordinal, so the constant order of that enum decides
        // the byte; the third constant sends 2.
        getWrapper().getBillboard().ifDirty((value) -> writeData(buf, 15, DataWatcherRegistry.a, (byte) value.ordinal()), force); // Billboard
        getWrapper().getBrightness().ifDirty((value) -> writeData(buf, 16, DataWatcherRegistry.b, value), force); // Brightness
        getWrapper().getViewRange().ifDirty((value) -> writeData(buf, 17, DataWatcherRegistry.d, value), force); // View range
        getWrapper().getWidth().ifDirty((value) -> writeData(buf, 20, DataWatcherRegistry.d, value), force); // Width
        getWrapper().getHeight().ifDirty((value) -> writeData(buf, 21, DataWatcherRegistry.d, value), force); // Height
        // The cast needs CraftBlockData; any other BlockData implementation throws
        // ClassCastException.
        getWrapper().getBlockData().ifDirty((blockData) -> writeData(buf, 23, DataWatcherRegistry.i, ((CraftBlockData) blockData).getState()), force); // Block State

        // If the wrapper is dirty but none of these values is, the packet carries an empty entry
        // list.
        return new PacketPlayOutEntityMetadata(getEntityId(), buf);
    }

}
