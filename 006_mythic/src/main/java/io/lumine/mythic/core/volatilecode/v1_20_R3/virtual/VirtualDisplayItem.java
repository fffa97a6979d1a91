/*
 * Renders a packet-only item display entity. The spawn packet uses the ITEM_DISPLAY type.
 * createDataPacket serializes the wrapper's display properties into one metadata packet, each at a
 * fixed index and in ascending index order, with every property writer handed to ifDirty together
 * with the force flag.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.virtual;

import io.lumine.mythic.api.volatilecode.virtual.PacketItemDisplay;
import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.world.entity.EntityType;

import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftItemStack;

public class VirtualDisplayItem extends VirtualEntity implements PacketItemDisplay.PacketItemDisplayEntityRenderer {

    public VirtualDisplayItem(PacketItemDisplay wrapper) {
        super(wrapper);
    }

    @Override
    public PacketItemDisplay<VirtualDisplayItem> getWrapper() {
        // Unchecked cast; the constructor takes a PacketItemDisplay, so the stored wrapper is
        // taken to be one.
        return (PacketItemDisplay<VirtualDisplayItem>) super.getWrapper();
    }

    @Override
    public ClientboundAddEntityPacket createSpawnPacket() {
        // Spawned on the client as an item display
        return this.createSpawnPacket(EntityType.ITEM_DISPLAY);
    }

    @Override
    public ClientboundSetEntityDataPacket createDataPacket(boolean force) {
        // Returns null when nothing changed and no force is asked. The wrapper's dirty flag is
        // cleared before any entries are written.
        if (!this.getWrapper().isDirty() && !force) return null;
        this.getWrapper().clearDirty();

        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeVarInt(this.getEntityId());

        // Entries 0 and 1 go out only on a forced build, such as the data packet sent with the
        // spawn.
        if (force) {
            this.writeData(buf, 0, EntityDataSerializers.BYTE, (byte) 0x20);
            this.writeData(buf, 1, EntityDataSerializers.INT, Integer.MAX_VALUE);
        }

        this.getWrapper().getInterpolationDelay().ifDirty(value -> writeData(buf, 8, EntityDataSerializers.INT, value), force);
        // One interpolation duration value is written to both index 9 and index 10, so the two
        // entries always match.
        this.getWrapper().getInterpolationDuration().ifDirty(value -> {
            this.writeData(buf, 9, EntityDataSerializers.INT, value);
            this.writeData(buf, 10, EntityDataSerializers.INT, value);
        }, force);

        this.getWrapper().getTranslation().ifDirty(vector3f -> this.writeData(buf, 11, EntityDataSerializers.VECTOR3, vector3f), force);
        this.getWrapper().getScale().ifDirty(vector3f -> this.writeData(buf, 12, EntityDataSerializers.VECTOR3, vector3f), force);
        this.getWrapper().getRotationLeft().ifDirty(value -> this.writeData(buf, 13, EntityDataSerializers.QUATERNION, value), force);
        this.getWrapper().getRotationRight().ifDirty(value -> this.writeData(buf, 14, EntityDataSerializers.QUATERNION, value), force);

        // The billboard is sent as its enum ordinal narrowed to a byte.
        this.getWrapper().getBillboard().ifDirty(value -> this.writeData(buf, 15, EntityDataSerializers.BYTE, (byte) value.ordinal()), force);
        this.getWrapper().getBrightness().ifDirty(value -> this.writeData(buf, 16, EntityDataSerializers.INT, value), force);
        this.getWrapper().getViewRange().ifDirty(value -> this.writeData(buf, 17, EntityDataSerializers.FLOAT, value), force);

        this.getWrapper().getWidth().ifDirty(value -> this.writeData(buf, 20, EntityDataSerializers.FLOAT, value), force);
        this.getWrapper().getHeight().ifDirty(value -> this.writeData(buf, 21, EntityDataSerializers.FLOAT, value), force);
        // The Bukkit item is converted with asNMSCopy before it is serialized.
        this.getWrapper().getItem().ifDirty(itemStack -> this.writeData(buf, 23, EntityDataSerializers.ITEM_STACK, CraftItemStack.asNMSCopy(itemStack)), force);
        // A null display transform is sent as 0, the same byte as the first constant's ordinal.
        this.getWrapper().getDisplayTransform().ifDirty(display -> this.writeData(buf, 24, EntityDataSerializers.BYTE, display == null ? (byte) 0 : (byte) display.ordinal()), force);

        // 0xFF ends the entry list.
        buf.writeByte(0xFF);
        return new ClientboundSetEntityDataPacket(buf);
    }
}
