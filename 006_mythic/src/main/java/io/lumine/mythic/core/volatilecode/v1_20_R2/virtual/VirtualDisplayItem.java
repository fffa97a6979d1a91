/*
 * Builds the packets for a client-side item display entity whose state lives in the
 * PacketItemDisplay wrapper. Spawning goes through VirtualEntity, which pairs the add-entity
 * packet built here with a forced entity-data packet. Later updates ask for an unforced data
 * packet holding only the wrapper properties reported as changed.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R2.virtual;

import io.lumine.mythic.api.volatilecode.virtual.PacketItemDisplay;
import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.world.entity.EntityType;

import org.bukkit.craftbukkit.v1_20_R2.inventory.CraftItemStack;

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
        // Null means there is nothing to send; the wrapper-wide dirty flag is cleared before any
        // entry is written, so a second unforced call right after returns null.
        if (!getWrapper().isDirty() && !force) return null;
        getWrapper().clearDirty();

        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeVarInt(getEntityId());

        // Indices 0 and 1 get fixed values only on forced packets, so they go out once at spawn
        // and are not repeated by updates.
        if (force) {
            writeData(buf, 0, EntityDataSerializers.BYTE, (byte) 0x20);
            writeData(buf, 1, EntityDataSerializers.INT, Integer.MAX_VALUE);
        }

        getWrapper().getInterpolationDelay()
                .ifDirty(value -> writeData(buf, 8, EntityDataSerializers.INT, value), force);
        // The single duration value fills both index 9 and index 10, so the two always carry the
        // same number.
        getWrapper().getInterpolationDuration()
                .ifDirty(value -> {
                    writeData(buf, 9, EntityDataSerializers.INT, value);
                    writeData(buf, 10, EntityDataSerializers.INT, value);
                }, force);

        getWrapper().getTranslation()
                .ifDirty(vector3f -> writeData(buf, 11, EntityDataSerializers.VECTOR3, vector3f), force);
        getWrapper().getScale()
                .ifDirty(vector3f -> writeData(buf, 12, EntityDataSerializers.VECTOR3, vector3f), force);
        getWrapper().getRotationLeft()
                .ifDirty(value -> writeData(buf, 13, EntityDataSerializers.QUATERNION, value), force);
        getWrapper().getRotationRight()
                .ifDirty(value -> writeData(buf, 14, EntityDataSerializers.QUATERNION, value), force);
        // The billboard enum travels as its ordinal, so reordering its constants changes what the
        // client receives; the third constant is sent as 2.
        getWrapper().getBillboard()
                .ifDirty(value -> writeData(buf, 15, EntityDataSerializers.BYTE, (byte) value.ordinal()), force);
        getWrapper().getBrightness()
                .ifDirty(value -> writeData(buf, 16, EntityDataSerializers.INT, value), force);
        getWrapper().getViewRange()
                .ifDirty(value -> writeData(buf, 17, EntityDataSerializers.FLOAT, value), force);
        getWrapper().getWidth()
                .ifDirty(value -> writeData(buf, 20, EntityDataSerializers.FLOAT, value), force);
        getWrapper().getHeight()
                .ifDirty(value -> writeData(buf, 21, EntityDataSerializers.FLOAT, value), force);
        getWrapper().getItem()
                .ifDirty(itemStack -> writeData(buf, 23, EntityDataSerializers.ITEM_STACK, CraftItemStack.asNMSCopy(itemStack)), force);
        // A null transform is sent as 0, the same byte as the first constant.
        getWrapper().getDisplayTransform()
                .ifDirty(display -> writeData(buf, 24, EntityDataSerializers.BYTE, display == null ? 0 : (byte) display.ordinal()), force);

        // Terminates the list of entries appended by writeData.
        buf.writeByte(0xFF);
        return new ClientboundSetEntityDataPacket(buf);
    }
}
