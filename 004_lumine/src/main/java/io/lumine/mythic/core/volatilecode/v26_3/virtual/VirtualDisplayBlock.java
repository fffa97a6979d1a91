/*
 * Block display shown through packets: createSpawnPacket spawns a block-display entity and
 * createDataPacket turns the wrapper's display properties into one entity-data packet. Each
 * property goes in only when it is dirty or when force is set, so a forced packet carries the full
 * state and a normal one only the changes, or null when the wrapper is clean.
 */
package io.lumine.mythic.core.volatilecode.v26_3.virtual;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.volatilecode.virtual.PacketBlockDisplay;

import java.util.List;

import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityTypes;

import org.bukkit.craftbukkit.block.data.CraftBlockData;

public class VirtualDisplayBlock extends VirtualEntity implements PacketBlockDisplay.PacketBlockDisplayEntityRenderer {

    public VirtualDisplayBlock(PacketBlockDisplay wrapper) {
        super(wrapper);
    }

    @Override
    public PacketBlockDisplay<VirtualDisplayBlock> getWrapper() {
        return (PacketBlockDisplay<VirtualDisplayBlock>) super.getWrapper();
    }

    @Override
    public ClientboundAddEntityPacket createSpawnPacket() {
        return createSpawnPacket(EntityTypes.BLOCK_DISPLAY);
    }

    @Override
    public ClientboundSetEntityDataPacket createDataPacket(boolean force) {
        // A clean wrapper with force false yields null, which callers must handle.
        if (!getWrapper().isDirty() && !force) return null;
        getWrapper().clearDirty();

        List<SynchedEntityData.DataValue<?>> buf = Lists.newArrayList();
        // Flags and air are sent only on a forced packet, never on a normal update.
        if (force) {
            writeData(buf, 0, EntityDataSerializers.BYTE, (byte) 0x20); // Entity Flags
            writeData(buf, 1, EntityDataSerializers.INT, Integer.MAX_VALUE); // Entity Air
        }

        getWrapper().getInterpolationDelay().ifDirty(value -> {
            writeData(buf, 8, EntityDataSerializers.INT, value); // Interpolation Delay
        }, force);

        // The same duration is written to indexes 9 and 10, so both always carry one value.
        getWrapper().getInterpolationDuration().ifDirty(value -> {
            writeData(buf, 9, EntityDataSerializers.INT, value); // Interpolation Duration
            writeData(buf, 10, EntityDataSerializers.INT, value);
        }, force);

        getWrapper().getTranslation().ifDirty(vector3f -> {
            writeData(buf, 11, EntityDataSerializers.VECTOR3, vector3f);
        }, force);

        getWrapper().getScale().ifDirty(vector3f -> {
            writeData(buf, 12, EntityDataSerializers.VECTOR3, vector3f);
        }, force);

        getWrapper().getRotationLeft().ifDirty(value -> {
            writeData(buf, 13, EntityDataSerializers.QUATERNION, value); // Left Rotation
        }, force);

        getWrapper().getRotationRight().ifDirty(value -> {
            writeData(buf, 14, EntityDataSerializers.QUATERNION, value); // Right Rotation
        }, force);

        getWrapper().getBillboard().ifDirty(value -> {
            // Sent as the enum ordinal, so the constant order must match the client's order; the
            // third constant goes out as 2.
            writeData(buf, 15, EntityDataSerializers.BYTE, (byte) value.ordinal()); // Billboard Constraints
        }, force);

        getWrapper().getBrightness().ifDirty(value -> {
            writeData(buf, 16, EntityDataSerializers.INT, value); // Brightness Override
        }, force);

        getWrapper().getViewRange().ifDirty(value -> {
            writeData(buf, 17, EntityDataSerializers.FLOAT, value); // View Range
        }, force);

        // Indexes 18, 19 and 22 are not written by this class.
        getWrapper().getWidth().ifDirty(value -> {
            writeData(buf, 20, EntityDataSerializers.FLOAT, value); // Width
        }, force);

        getWrapper().getHeight().ifDirty(value -> {
            writeData(buf, 21, EntityDataSerializers.FLOAT, value); // Height
        }, force);

        getWrapper().getBlockData().ifDirty(blockState -> {
            // The cast reaches the server block state; block data from another implementation
            // would throw ClassCastException.
            writeData(buf, 23, EntityDataSerializers.BLOCK_STATE, ((CraftBlockData) blockState).getState()); // Block State
        }, force);

        // If the wrapper was dirty but none of these properties were, the packet holds an empty
        // list.
        return new ClientboundSetEntityDataPacket(getEntityId(), buf);
    }
}
