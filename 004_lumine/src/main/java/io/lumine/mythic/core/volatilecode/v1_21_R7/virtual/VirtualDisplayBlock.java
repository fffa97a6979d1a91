/*
 * Renders a block display entity purely through packets. The spawn packet comes from the base
 * location-based spawn with EntityTypes.r, and createDataPacket turns each display property of the
 * wrapper into a metadata entry at a fixed index. Interpolation, translation, scale and rotations
 * fill indices 8 to 14, then billboard, brightness, view range, width and height follow, and the
 * block state goes last at 23. Each property adds its entry through its own ifDirty check, which
 * also receives the force flag.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.virtual;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.volatilecode.virtual.PacketBlockDisplay;

import java.util.List;

import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.world.entity.EntityTypes;

import org.bukkit.craftbukkit.v1_21_R7.block.data.CraftBlockData;

public class VirtualDisplayBlock extends VirtualEntity implements PacketBlockDisplay.PacketBlockDisplayEntityRenderer {

    public VirtualDisplayBlock(PacketBlockDisplay wrapper) {
        super(wrapper);
    }

    /**
     * Casts the inherited wrapper to the block display type; this relies on the constructor having
     * been given a PacketBlockDisplay.
     */
    public PacketBlockDisplay<VirtualDisplayBlock> getWrapper() {
        return (PacketBlockDisplay<VirtualDisplayBlock>) super.getWrapper();
    }

    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {
        return createSpawnPacket(EntityTypes.r);
    }

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // Returns null for an unforced call on a clean wrapper; otherwise the dirty state is
        // cleared before entries are gathered.
        if (!getWrapper().isDirty() && !force) return null;
        getWrapper().clearDirty();

        List<DataWatcher.c<?>> buf = Lists.newArrayList();
        // Base entity flags and air ticks are written only on forced builds, such as the metadata
        // sent with a spawn.
        if (force) {
            // Base entity data
            writeData(buf, 0, DataWatcherRegistry.a, (byte) (1 << 5)); // Byte : Entity flags
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE); // Integer : Ticks Air
        }

        getWrapper().getInterpolationDelay().ifDirty(value -> writeData(buf, 8, DataWatcherRegistry.b, value), force);
        // One duration value fills both index 9 and index 10, so the two entries are always
        // written together.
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
        // The billboard goes out as its enum ordinal in a single byte, so the order of the enum's
        // constants decides the value sent.
        getWrapper().getBillboard().ifDirty((billboard) -> {
            writeData(buf, 15, DataWatcherRegistry.a, (byte) billboard.ordinal());
        }, force);
        getWrapper().getBrightness().ifDirty(value -> writeData(buf, 16, DataWatcherRegistry.b, value), force);
        getWrapper().getViewRange().ifDirty(value -> writeData(buf, 17, DataWatcherRegistry.d, value), force);
        getWrapper().getWidth().ifDirty(value -> writeData(buf, 20, DataWatcherRegistry.d, value), force);
        getWrapper().getHeight().ifDirty(value -> writeData(buf, 21, DataWatcherRegistry.d, value), force);
        // The Bukkit block data must be a CraftBlockData, because its underlying state is what
        // index 23 carries; any other implementation fails the cast.
        getWrapper().getBlockData().ifDirty((blockState) -> {
            writeData(buf, 23, DataWatcherRegistry.i, ((CraftBlockData) blockState).getState()); // Block State
        }, force);

        return new PacketPlayOutEntityMetadata(getEntityId(), buf);
    }

}
