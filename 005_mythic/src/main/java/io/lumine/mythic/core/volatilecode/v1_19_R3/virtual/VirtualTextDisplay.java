package io.lumine.mythic.core.volatilecode.v1_19_R3.virtual;

import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.netty.buffer.Unpooled;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.world.entity.EntityTypes;

/**
 * v1_19_R3 implementation of a text display entity packet<br/>
 * Metadata indices written:
 * 0, Byte, shared entity flags
 * 1, VarInt, air supply
 * 8, Int, Interpolation delay
 * 9, Int, Interpolation duration
 * 10, Vector3f, translation
 * 11, Vector3f, scale
 * 14, Byte, billboard constraint
 * 19, Float, Display Height
 * 20, Float, Display Width
 * 22, Component, an JSON component
 * 23, Int, line width
 * 24, Int, BackgroundColor, ARGB format
 */
public class VirtualTextDisplay extends VirtualEntity implements PacketTextDisplay.PacketTextDisplayEntityRenderer {

    /**
     * Renders a packet-only text display for the given wrapper.
     */
    public VirtualTextDisplay(PacketTextDisplay wrapper) {
        super(wrapper);
    }

    @Override
    public PacketTextDisplay<VirtualTextDisplay> getWrapper() {
        return (PacketTextDisplay<VirtualTextDisplay>) super.getWrapper();
    }

    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {
        return createSpawnPacket(EntityTypes.aX);
    }

    /**
     * Writes only dirty fields unless forced, so a forced send is the full state for new viewers.
     */
    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // A null return means there is nothing to send.
        if (!getWrapper().isDirty() && !force) return null;
        // Dirty flags are cleared before serialization.
        getWrapper().clearDirty();

        PacketDataSerializer buf = new PacketDataSerializer(Unpooled.buffer());
        // The entity id precedes the metadata entries.
        buf.d(getEntityId());

        if (force) {
            // 0, Byte, shared entity flags
            // 1, VarInt, air supply
            writeData(buf, 0, DataWatcherRegistry.a, (byte) 32);
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
        }

        // For Display Base
        // 8, VarInt, Interpolation delay
        getWrapper().getInterpolationDelay().ifDirty(value -> writeData(buf, 8, DataWatcherRegistry.b, value), force);
        // 9, VarInt, Interpolation duration, The duration that client-side interpolation takes
        getWrapper().getInterpolationDuration().ifDirty(value -> writeData(buf, 9, DataWatcherRegistry.b, value), force);
        // 10, VEC3D, translation
        getWrapper().getTranslation().ifDirty(vector3f -> writeData(buf, 10, DataWatcherRegistry.A, vector3f), force);
        // 11, VEC3D, scale
        getWrapper().getScale().ifDirty(vector3f -> writeData(buf, 11, DataWatcherRegistry.A, vector3f), force);
        // 14, Byte, billboard constraint, written as the enum ordinal
        getWrapper().getBillboard().ifDirty(value -> writeData(buf, 14, DataWatcherRegistry.a, (byte) value.ordinal()), force);
        // 19, Float, Display Height, Controls the height of the display's culling box
        getWrapper().getHeight().ifDirty(value -> writeData(buf, 19, DataWatcherRegistry.d, value), force);
        // 20, Float, Display Width, Controls the width of the display's culling box
        getWrapper().getWidth().ifDirty(value -> writeData(buf, 20, DataWatcherRegistry.d, value), force);
        // Text Display Data
        // 22, Component, an JSON component
        getWrapper().getText().ifDirty(value -> writeData(buf, 22, DataWatcherRegistry.f, IChatBaseComponent.ChatSerializer.a(Text.toJson(value.apply(null)))), force);
        // 23, Int, line width
        getWrapper().getLineWidth().ifDirty(value -> {
            // If value is null the field is left at its default
            if (value != null) {
                // Only written when a value exists, so a forced send can still omit the line
                // width.
                writeData(buf, 23, DataWatcherRegistry.b, value);
            }
        }, force);
        // 24, Int, BackgroundColor, ARGB format
        getWrapper().getBackgroundColor().ifDirty(value -> writeData(buf, 24, DataWatcherRegistry.b, value.asARGB()), force);

        // 255 marks the end of the metadata entries.
        buf.writeByte(255);

        return new PacketPlayOutEntityMetadata(buf);
    }
}
