package io.lumine.mythic.core.volatilecode.v1_19_R3.virtual;

import io.lumine.mythic.api.volatilecode.virtual.PacketItemDisplay;
import io.netty.buffer.Unpooled;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.world.entity.EntityTypes;

import org.bukkit.craftbukkit.v1_19_R3.inventory.CraftItemStack;

/**
 * v1_19_R3 implementation of an item display entity packet<br/>
 * Metadata indices written:
 * 0, Byte, shared entity flags
 * 1, VarInt, air supply
 * 8, Int, Interpolation delay
 * 9, Int, Interpolation duration
 * 10, Vector3f, translation
 * 11, Vector3f, scale
 * 12, Quaternion, rotation left
 * 13, Quaternion, rotation right
 * 14, Byte, billboard constraint
 * 15, Int, brightness
 * 22, Slot, displayed item
 * 23, Byte, display transform
 */
public class VirtualDisplayItem extends VirtualEntity implements PacketItemDisplay.PacketItemDisplayEntityRenderer {

    /**
     * Renders a packet-only item display for the given wrapper.
     */
    public VirtualDisplayItem(PacketItemDisplay wrapper) {
        super(wrapper);
    }

    @Override
    public PacketItemDisplay<VirtualDisplayItem> getWrapper() {
        return (PacketItemDisplay<VirtualDisplayItem>) super.getWrapper();
    }

    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {
        return createSpawnPacket(EntityTypes.ae);
    }

    /**
     * Each field is written only when dirty, or always when force is true, so partial updates
     * carry just the changed indices.
     */
    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // Returns null when nothing changed and no full send is asked for.
        if (!getWrapper().isDirty() && !force) return null;
        // Dirty flags are cleared up front, so a failure later in this method loses the pending
        // changes.
        getWrapper().clearDirty();

        PacketDataSerializer buf = new PacketDataSerializer(Unpooled.buffer());
        // The entity id leads the entry list in the packet body.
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
        // 12, Quaternion, rotation left
        getWrapper().getRotationLeft().ifDirty(value -> writeData(buf, 12, DataWatcherRegistry.B, value), force);
        // 13, Quaternion, rotation right
        getWrapper().getRotationRight().ifDirty(value -> writeData(buf, 13, DataWatcherRegistry.B, value), force);
        // 14, Byte, billboard constraint, written as the enum ordinal
        getWrapper().getBillboard().ifDirty(value -> writeData(buf, 14, DataWatcherRegistry.a, (byte) value.ordinal()), force);
        // 15, int, the packed block light + sky light values
        getWrapper().getBrightness().ifDirty(value -> writeData(buf, 15, DataWatcherRegistry.b, value), force);

        // 22, Slot, composite item
        getWrapper().getItem().ifDirty(itemStack -> writeData(buf, 22, DataWatcherRegistry.h, CraftItemStack.asNMSCopy(itemStack)), force);
        // 23, Byte, display transform, 0 when unset
        getWrapper().getDisplayTransform().ifDirty(display -> writeData(buf, 23, DataWatcherRegistry.a, display == null ? (byte) 0 : (byte) display.ordinal()), force);

        // 255 ends the metadata list and must come after the last entry.
        buf.writeByte(255);

        return new PacketPlayOutEntityMetadata(buf);
    }
}
