/*
 * Renders a client-side item display entity that exists only as packets. The spawn packet uses the
 * ITEM_DISPLAY type, and spawning goes through the inherited VirtualEntity.getSpawnPackets (spawn
 * packet, then forced data packet). createDataPacket maps each wrapper property to a fixed
 * metadata index. It writes a property only if that property is dirty or the call is forced, then
 * ends the entries with a terminator.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R3.virtual;

import io.lumine.mythic.api.volatilecode.virtual.PacketItemDisplay;
import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.world.entity.EntityType;

import org.bukkit.craftbukkit.v1_19_R3.inventory.CraftItemStack;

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
        // Returns null when nothing is dirty and the call is not forced. The dirty state is
        // cleared before writing, so changes are sent once.
        if (!getWrapper().isDirty() && !force) return null;
        getWrapper().clearDirty();

        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.d(getEntityId());
        // Only a forced packet, as used on spawn, carries the base entries.
        if (force) {
            writeData(buf, 0, EntityDataSerializers.BYTE, (byte) (0b00100000)); // invisible
            writeData(buf, 1, EntityDataSerializers.INT, Integer.MAX_VALUE); // air
        }
        // Each ifDirty call writes its entry when the property is dirty or force is true. The
        // entries are written in ascending index order.
        getWrapper().getInterpolationDelay().ifDirty(value -> writeData(buf, 8, EntityDataSerializers.INT, value), force);
        getWrapper().getInterpolationDuration().ifDirty(value -> writeData(buf, 9, EntityDataSerializers.INT, value), force);
        getWrapper().getTranslation().ifDirty(vector3f -> writeData(buf, 10, EntityDataSerializers.VECTOR3, vector3f), force);
        getWrapper().getScale().ifDirty(vector3f -> writeData(buf, 11, EntityDataSerializers.VECTOR3, vector3f), force);
        getWrapper().getRotationLeft().ifDirty(value -> writeData(buf, 12, EntityDataSerializers.QUATERNION, value), force);
        getWrapper().getRotationRight().ifDirty(value -> writeData(buf, 13, EntityDataSerializers.QUATERNION, value), force);
        // The billboard is sent as its enum ordinal, so reordering that enum changes the value the
        // client receives.
        getWrapper().getBillboard().ifDirty(value -> writeData(buf, 14, EntityDataSerializers.BYTE, (byte) value.ordinal()), force);
        getWrapper().getBrightness().ifDirty(value -> writeData(buf, 15, EntityDataSerializers.INT, value), force);
        getWrapper().getViewRange().ifDirty(value -> writeData(buf, 16, EntityDataSerializers.FLOAT, value), force);
        getWrapper().getHeight().ifDirty(value -> writeData(buf, 19, EntityDataSerializers.FLOAT, value), force);
        getWrapper().getWidth().ifDirty(value -> writeData(buf, 20, EntityDataSerializers.FLOAT, value), force);
        // The Bukkit item is converted with asNMSCopy before it is serialized.
        getWrapper().getItem().ifDirty(itemStack -> writeData(buf, 22, EntityDataSerializers.ITEM_STACK, CraftItemStack.asNMSCopy(itemStack)), force);
        // A null transform is sent as 0, which is the same value as the first constant's ordinal.
        getWrapper().getDisplayTransform().ifDirty(display -> writeData(buf, 23, EntityDataSerializers.BYTE, display == null ? 0 : (byte) display.ordinal()), force);

        // Ends the entry list; every entry must be written before this byte.
        buf.writeByte(0xFF);

        return new ClientboundSetEntityDataPacket(buf);
    }
}
