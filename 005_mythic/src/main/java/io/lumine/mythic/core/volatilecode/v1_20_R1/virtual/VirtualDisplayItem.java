/*
 * Renders a packet-only item display entity for clients by building its spawn packet and a
 * metadata packet from the wrapper's tracked properties. createDataPacket writes only properties
 * whose dirty state is set, or all of them when force is true, and returns null when nothing
 * changed.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.virtual;

import io.lumine.mythic.api.volatilecode.virtual.PacketItemDisplay;
import io.netty.buffer.Unpooled;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.world.entity.EntityTypes;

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
    public PacketPlayOutSpawnEntity createSpawnPacket() {
        return createSpawnPacket(EntityTypes.ae);
    }

    @Override
    public PacketPlayOutEntityMetadata createDataPacket (boolean force) {
        // No need to send this if nothing changed
        if (!getWrapper().isDirty() && !force) {
            return null;
        }

        // The wrapper's dirty flag is cleared before the per-property checks, so a later call
        // without force returns null until something changes again.
        getWrapper().clearDirty();

        PacketDataSerializer buf = new PacketDataSerializer(Unpooled.buffer());
        // The buffer starts with the entity id, followed by one indexed entry for each property
        // written.
        buf.d(getEntityId());

        if (force) {
            // Indexes 0 and 1 are written only on a forced send, so a call without force never
            // includes them.
            writeData(buf, 0, DataWatcherRegistry.a, (byte) 0x20);
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
        }

        getWrapper().getInterpolationDelay().ifDirty(value -> writeData(buf, 8, DataWatcherRegistry.b, value), force);
        getWrapper().getInterpolationDuration().ifDirty(value -> writeData(buf, 9, DataWatcherRegistry.b, value), force);
        getWrapper().getTranslation().ifDirty(vector3f -> writeData(buf, 10, DataWatcherRegistry.A, vector3f), force);
        getWrapper().getScale().ifDirty(vector3f -> writeData(buf, 11, DataWatcherRegistry.A, vector3f), force);
        getWrapper().getRotationLeft().ifDirty(value -> writeData(buf, 12, DataWatcherRegistry.B, value), force);
        getWrapper().getRotationRight().ifDirty(value -> writeData(buf, 13, DataWatcherRegistry.B, value), force);
        // Enum values are sent as their ordinal cast to a byte.
        getWrapper().getBillboard().ifDirty(value -> writeData(buf, 14, DataWatcherRegistry.a, (byte) value.ordinal()), force);
        getWrapper().getBrightness().ifDirty(value -> writeData(buf, 15, DataWatcherRegistry.b, value), force);
        // The Bukkit item is converted with asNMSCopy each time it is written.
        getWrapper().getItem().ifDirty(itemStack -> writeData(buf, 22, DataWatcherRegistry.h, CraftItemStack.asNMSCopy(itemStack)), force);

        getWrapper().getDisplayTransform().ifDirty(display -> {
            // A null transform is written as 0, the same byte as the first enum constant.
            writeData( buf, 23, DataWatcherRegistry.a, display == null ? (byte) 0 : (byte) display.ordinal());
        }, force);

        buf.writeByte(255);
        return new PacketPlayOutEntityMetadata(buf);
    }
}
