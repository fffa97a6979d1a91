/*
 * Builds the network packets for a client-side text display entity described by a
 * PacketTextDisplay wrapper. The spawn packet comes from the base class with the TEXT_DISPLAY
 * type. The data packet writes the entity id and then one indexed entry per display or text
 * property into a raw buffer. Dirty flags on the wrapper and its properties decide what is
 * written, and force makes a full write.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R3.virtual;

import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.world.entity.EntityType;

public class VirtualTextDisplay extends VirtualEntity implements PacketTextDisplay.PacketTextDisplayEntityRenderer {

    public VirtualTextDisplay(PacketTextDisplay wrapper) {
        super(wrapper);
    }

    /**
     * @return The packet text display this entity represents
     */
    @Override
    public PacketTextDisplay<VirtualTextDisplay> getWrapper() {
        // This is an unchecked cast of the wrapper held by the base class to its generic text
        // display type.
        return (PacketTextDisplay<VirtualTextDisplay>) super.getWrapper();
    }

    @Override
    public ClientboundAddEntityPacket createSpawnPacket() {
        return createSpawnPacket(EntityType.TEXT_DISPLAY);
    }

    @Override
    public ClientboundSetEntityDataPacket createDataPacket(boolean force) {
        // Returns null when nothing changed and no full write is asked for, so callers must handle
        // a null packet.
        if (!getWrapper().isDirty() && !force) return null;
        // The dirty flag is cleared before writing, so a later unforced call returns null until
        // the wrapper is marked dirty again.
        getWrapper().clearDirty();
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // The entity id must precede all entries in the buffer.
        buf.d(getEntityId());
        if (force) {
            // Base entity data
            writeData(buf, 0, EntityDataSerializers.BYTE, (byte) 0x20);
            writeData(buf, 1, EntityDataSerializers.INT, Integer.MAX_VALUE);
        }

        // Display properties
        getWrapper().getInterpolationDelay().ifDirty(value -> writeData(buf, 8, EntityDataSerializers.INT, value), force);
        getWrapper().getInterpolationDuration().ifDirty(value -> writeData(buf, 9, EntityDataSerializers.INT, value), force);
        getWrapper().getTranslation().ifDirty(vector3f -> writeData(buf, 10, EntityDataSerializers.VECTOR3, vector3f), force);
        getWrapper().getScale().ifDirty(vector3f -> writeData(buf, 11, EntityDataSerializers.VECTOR3, vector3f), force);
        // The billboard is sent as its enum ordinal cast to a byte, so reordering that enum
        // changes the value sent.
        getWrapper().getBillboard().ifDirty(value -> writeData(buf, 14, EntityDataSerializers.BYTE, (byte) value.ordinal()), force);
        getWrapper().getBrightness().ifDirty(value -> writeData(buf, 15, EntityDataSerializers.INT, value), force);
        getWrapper().getViewRange().ifDirty(value -> writeData(buf, 16, EntityDataSerializers.FLOAT, value), force);
        getWrapper().getHeight().ifDirty(value -> writeData(buf, 19, EntityDataSerializers.FLOAT, value), force);
        getWrapper().getWidth().ifDirty(value -> writeData(buf, 20, EntityDataSerializers.FLOAT, value), force);

        // TextDisplay properties
        getWrapper().getText().ifDirty(value -> writeData(buf, 22, EntityDataSerializers.COMPONENT, Component.ChatSerializer.a(Text.toJson(value.apply(null)))), force);
        getWrapper().getLineWidth().ifDirty(value -> {
            // A null line width writes no entry at all, even on a forced write.
            if (value != null) {
                writeData(buf, 23, EntityDataSerializers.INT, value);
            }
        }, force);
        // The background colour is sent as a single ARGB int.
        getWrapper().getBackgroundColor().ifDirty(value -> writeData(buf, 24, EntityDataSerializers.INT, value.asARGB()), force);

        // End of entity data
        buf.writeByte(255);
        // The packet is built directly from the filled buffer, so the order of the writes above is
        // the order of the entries.
        return new ClientboundSetEntityDataPacket(buf);
    }
}
