/*
 * Renders an item display entity that exists only on clients, driven by a PacketItemDisplay
 * wrapper. createDataPacket writes entity-data entries straight into a buffer and returns null
 * when the wrapper is clean and no forced write is asked for. Otherwise it adds the fixed entries
 * on a forced write, then hands force to each property's ifDirty before closing the list.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.virtual;

import io.lumine.mythic.api.volatilecode.virtual.PacketItemDisplay;
import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.world.entity.EntityType;

import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftItemStack;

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
        return createSpawnPacket(EntityType.ITEM_DISPLAY);
    }

    @Override
    public ClientboundSetEntityDataPacket createDataPacket(boolean force) {
        if (!getWrapper().isDirty() && !force) {
            return null;
        }
        // The dirty state is reset before any entry is written.
        getWrapper().clearDirty();

        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.d(getEntityId());


        // Index 0 byte 0x20 and index 1 Integer.MAX_VALUE are written only on a forced write.
        if (force) {
            writeData(buf, 0, EntityDataSerializers.BYTE, (byte) 0x20);
            writeData(buf, 1, EntityDataSerializers.INT, Integer.MAX_VALUE);
        }

        // Each property goes to its own entity-data index with a matching serializer: indices 8 to
        // 16 and 19 to 20, then 22 for the item and 23 for the display transform.
        getWrapper().getInterpolationDelay().ifDirty(value -> {
            writeData(buf, 8, EntityDataSerializers.INT, value);
        }, force);

        getWrapper().getInterpolationDuration().ifDirty(value -> {
            writeData(buf, 9, EntityDataSerializers.INT, value);
        }, force);

        getWrapper().getTranslation().ifDirty(vector3f -> {
            writeData(buf, 10, EntityDataSerializers.VECTOR3, vector3f);
        }, force);

        getWrapper().getScale().ifDirty(vector3f -> {
            writeData(buf, 11, EntityDataSerializers.VECTOR3, vector3f);
        }, force);

        getWrapper().getRotationLeft().ifDirty(value -> {
            writeData(buf, 12, EntityDataSerializers.QUATERNION, value);
        }, force);

        getWrapper().getRotationRight().ifDirty(value -> {
            writeData(buf, 13, EntityDataSerializers.QUATERNION, value);
        }, force);

        getWrapper().getBillboard().ifDirty(value -> {
            // The enum is sent as its ordinal in one byte, so the third constant is sent as 2.
            writeData(buf, 14, EntityDataSerializers.BYTE, (byte) value.ordinal());
        }, force);

        getWrapper().getBrightness().ifDirty(value -> {
            writeData(buf, 15, EntityDataSerializers.INT, value);
        }, force);

        getWrapper().getBrightness().ifDirty(value -> {
            writeData(buf, 15, EntityDataSerializers.INT, value);
        }, force);

        getWrapper().getViewRange().ifDirty(value -> {
            writeData(buf, 16, EntityDataSerializers.FLOAT, value);
        }, force);

        getWrapper().getWidth().ifDirty(value -> {
            writeData(buf, 19, EntityDataSerializers.FLOAT, value);
        }, force);

        getWrapper().getHeight().ifDirty(value -> {
            writeData(buf, 20, EntityDataSerializers.FLOAT, value);
        }, force);

        getWrapper().getItem().ifDirty(itemStack -> {
            // The Bukkit item is converted with asNMSCopy before it is serialized.
            writeData(buf, 22, EntityDataSerializers.ITEM_STACK, CraftItemStack.asNMSCopy(itemStack));
        }, force);

        getWrapper().getDisplayTransform().ifDirty(display -> {
            // A null display transform is sent as 0.
            writeData(buf, 23, EntityDataSerializers.BYTE, display == null ? 0 : (byte) display.ordinal());
        }, force);

        // The 0xff byte ends the entry list read by the packet's buffer constructor, so it must
        // come last.
        buf.writeByte(0xff);

        return new ClientboundSetEntityDataPacket(buf);
    }
}
