/*
 * Renders a block display that exists only as packets. The spawn packet comes from the shared
 * helper, and createDataPacket turns the wrapper's display properties into one metadata packet.
 * Each property is written under its own index only when its ifDirty callback runs. Every call
 * receives the force flag, so a forced sync can rebuild the full set while a normal update carries
 * only what changed.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.virtual;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.volatilecode.virtual.PacketBlockDisplay;

import java.util.List;

import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.world.entity.EntityTypes;

import org.bukkit.craftbukkit.v1_21_R6.block.data.CraftBlockData;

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
        return createSpawnPacket(EntityTypes.r);
    }

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // Null means there is no change and no forced sync. Callers must skip sending in that
        // case.
        if (!getWrapper().isDirty() && !force) return null;

        // The wrapper's flag is cleared before the entries are gathered. The per-property ifDirty
        // checks below still decide which entries are written.
        getWrapper().clearDirty();

        List<DataWatcher.c<?>> buf = Lists.newArrayList();
        if (force) {
            writeData(buf, 0, DataWatcherRegistry.a, (byte) (0x20)); // Invis 0x20
            // These two base entries go out only on a forced sync. They are not tracked as
            // properties.
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
        }

        getWrapper().getInterpolationDelay().ifDirty(value -> {
            writeData(buf, 8, DataWatcherRegistry.b, value);
        }, force);
        getWrapper().getInterpolationDuration().ifDirty(value -> {
            // The interpolation duration is written to both index 9 and index 10, so those two
            // entries always carry the same number.
            writeData(buf, 9, DataWatcherRegistry.b, value);
            writeData(buf, 10, DataWatcherRegistry.b, value);
        }, force);

        getWrapper().getTranslation().ifDirty(vector3f -> {
            writeData(buf, 11, DataWatcherRegistry.I, vector3f);
        }, force);
        getWrapper().getScale().ifDirty(vector3f -> {
            writeData(buf, 12, DataWatcherRegistry.I, vector3f);
        }, force);

        getWrapper().getRotationLeft().ifDirty(value -> {
            writeData(buf, 13, DataWatcherRegistry.J, value);
        }, force);
        getWrapper().getRotationRight().ifDirty(value -> {
            writeData(buf, 14, DataWatcherRegistry.J, value);
        }, force);

        getWrapper().getBillboard().ifDirty(value -> {
            // The billboard is sent as its enum ordinal cast to a byte. Reordering that enum
            // therefore changes what clients receive.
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
            // The Bukkit block data is cast to CraftBlockData, so any other implementation fails
            // here. The entry carries its server block state.
            writeData(buf, 23, DataWatcherRegistry.i, ((CraftBlockData) blockState).getState());
        }, force);
        // A packet is returned even when the list is empty. For example, the wrapper may be dirty
        // while none of these properties is.
        return new PacketPlayOutEntityMetadata(getEntityId(), buf);
    }
}
