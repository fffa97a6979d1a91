/*
 * Builds the client packets for a block display that exists only as packets. The spawn packet uses
 * EntityTypes.p. createDataPacket writes each dirty property of the wrapper at its fixed metadata
 * index, and writes all of them when forced. It returns null when the wrapper is clean and the
 * call is not forced.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3.virtual;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.volatilecode.virtual.PacketBlockDisplay;

import java.util.List;

import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.world.entity.EntityTypes;

import org.bukkit.craftbukkit.v1_21_R3.block.data.CraftBlockData;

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
        return createSpawnPacket(EntityTypes.p);
    }

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // Nothing is sent for a clean wrapper unless forced. Dirty state is cleared before the
        // entries are collected, so the returned packet must be sent or the changes are lost.
        if (!getWrapper().isDirty() && !force) return null;
        getWrapper().clearDirty();

        List<DataWatcher.c<?>> buf = Lists.newArrayList();

        // Indices 0 and 1 get fixed values only in a forced packet; later incremental packets
        // leave them alone.
        if (force) {
            writeData(buf, 0, DataWatcherRegistry.a, (byte) (1 << 5));
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
        }

        getWrapper().getInterpolationDelay().ifDirty(value -> {
            writeData(buf, 8, DataWatcherRegistry.b, value);
        }, force);

        // One duration value fills both index 9 and index 10, so the two always carry the same
        // number.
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

        // The byte is the billboard's enum ordinal, so reordering that enum changes what clients
        // receive.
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

        getWrapper().getBlockData().ifDirty(blockState -> {
            // The cast assumes the block data is a CraftBlockData; getState supplies the value
            // written at index 23.
            writeData(buf, 23, DataWatcherRegistry.i, ((CraftBlockData) blockState).getState());
        }, force);

        return new PacketPlayOutEntityMetadata(getEntityId(), buf);
    }
}
