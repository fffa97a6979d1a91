/*
 * Builds the packets that show an item display entity to clients. The spawn packet comes from the
 * shared VirtualEntity helper with the item display type. createDataPacket turns the wrapper's
 * changed properties into numbered metadata entries through writeData. VirtualEntity sends the two
 * packets together to a new viewer.
 */
package io.lumine.mythic.core.volatilecode.v26_3.virtual;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.volatilecode.virtual.PacketItemDisplay;

import java.util.List;

import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityTypes;

import org.bukkit.craftbukkit.inventory.CraftItemStack;

public class VirtualDisplayItem extends VirtualEntity implements PacketItemDisplay.PacketItemDisplayEntityRenderer {

    public VirtualDisplayItem(PacketItemDisplay wrapper) {
        super(wrapper);
    }

    @Override
    public PacketItemDisplay<VirtualDisplayItem> getWrapper() {
        return (PacketItemDisplay<VirtualDisplayItem>) super.getWrapper();
    }

    @Override
    public ClientboundAddEntityPacket createSpawnPacket() {
        return createSpawnPacket(EntityTypes.ITEM_DISPLAY);
    }

    @Override
    public ClientboundSetEntityDataPacket createDataPacket(boolean force) {
        // Returns null, meaning no packet, when nothing on the wrapper changed and the caller did
        // not ask for a full packet. Otherwise the wrapper's dirty flag is cleared before any
        // property is read.
        if (!getWrapper().isDirty() && !force) return null;
        getWrapper().clearDirty();

        List<SynchedEntityData.DataValue<?>> buf = Lists.newArrayList();
        // The two base entity entries go only into forced packets, such as the one
        // VirtualEntity.getSpawnPackets builds.
        if (force) {
            writeData(buf, 0, EntityDataSerializers.BYTE, (byte) 0x20); // Entity Flags
            writeData(buf, 1, EntityDataSerializers.INT, Integer.MAX_VALUE); // Entity Air
        }

        // Each property passes its value to the lambda through ifDirty, which is also given force.
        // Entries are added to buf in this order, keyed by the slot number passed to writeData.
        getWrapper().getInterpolationDelay().ifDirty(value -> {
            writeData(buf, 8, EntityDataSerializers.INT, value); // Interpolation Delay
        }, force);

        getWrapper().getInterpolationDuration().ifDirty(value -> {
            writeData(buf, 9, EntityDataSerializers.INT, value); // Interpolation Duration
            // The same duration value goes into both slot 9 and slot 10.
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
            // The billboard enum is sent as its ordinal, so reordering that enum's constants
            // changes what clients receive.
            writeData(buf, 15, EntityDataSerializers.BYTE, (byte) value.ordinal()); // Billboard Constraints
        }, force);

        getWrapper().getBrightness().ifDirty(value -> {
            writeData(buf, 16, EntityDataSerializers.INT, value); // Brightness Override
        }, force);

        getWrapper().getViewRange().ifDirty(value -> {
            writeData(buf, 17, EntityDataSerializers.FLOAT, value); // View Range
        }, force);

        getWrapper().getWidth().ifDirty(value -> {
            writeData(buf, 20, EntityDataSerializers.FLOAT, value); // Width
        }, force);

        getWrapper().getHeight().ifDirty(value -> {
            writeData(buf, 21, EntityDataSerializers.FLOAT, value); // Height
        }, force);

        getWrapper().getItem().ifDirty(itemStack -> {
            // asNMSCopy converts the Bukkit stack, so the packet holds its own copy taken at this
            // moment.
            writeData(buf, 23, EntityDataSerializers.ITEM_STACK, CraftItemStack.asNMSCopy(itemStack)); // Display item
        }, force);

        getWrapper().getDisplayTransform().ifDirty(display -> {
            // A null display context is sent as 0. Otherwise the enum's ordinal is used, so the
            // constant at position 3 becomes byte 3.
            writeData(buf, 24, EntityDataSerializers.BYTE, (display == null ? (byte) 0 : (byte) display.ordinal())); // Display Context
        }, force);

        // If the wrapper was dirty but no property wrote anything, this still returns a packet
        // with an empty entry list.
        return new ClientboundSetEntityDataPacket(getEntityId(), buf);
    }
}
