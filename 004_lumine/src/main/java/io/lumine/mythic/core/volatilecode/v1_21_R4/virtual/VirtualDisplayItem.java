/*
 * Renders an item display entity as packets. It uses the block display's metadata layout for
 * indices 8 through 21 and adds the item at 23 and the display transform at 24. The spawn packet
 * comes from the base class with the item display type, and metadata follows the wrapper's dirty
 * state and the force flag.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.virtual;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.volatilecode.virtual.PacketItemDisplay;

import java.util.List;

import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.world.entity.EntityTypes;

import org.bukkit.craftbukkit.v1_21_R4.inventory.CraftItemStack;

public class VirtualDisplayItem extends VirtualEntity implements PacketItemDisplay.PacketItemDisplayEntityRenderer {

	public VirtualDisplayItem(PacketItemDisplay wrapper) {
		super(wrapper);
	}

	@Override
	public PacketItemDisplay<VirtualDisplayItem> getWrapper() {
		return (PacketItemDisplay) super.getWrapper();
	}

    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {	
		return this.createSpawnPacket(EntityTypes.as);
    }

	@Override
	public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
		// Null means there is nothing to send. The wrapper's dirty flag is cleared before the
		// properties are read.
		if (!this.getWrapper().isDirty() && !force) return null;
		this.getWrapper().clearDirty();

        List<DataWatcher.c<?>> buf = Lists.newArrayList();
        // Constant entries 0 and 1 are included only when the build is forced.
        if (force) {
        	writeData(buf, 0, DataWatcherRegistry.a, (byte)0x20);
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
        }
        
        getWrapper().getInterpolationDelay().ifDirty(value -> writeData(buf, 8, DataWatcherRegistry.b, value) , force );
        getWrapper().getInterpolationDuration().ifDirty(value -> {
        	writeData(buf, 9, DataWatcherRegistry.b, value);
        	writeData(buf, 10, DataWatcherRegistry.b, value);
        }, force );
        getWrapper().getTranslation().ifDirty(vector3f -> writeData(buf, 11, DataWatcherRegistry.H, vector3f) , force );
        getWrapper().getScale().ifDirty(vector3f -> writeData(buf, 12, DataWatcherRegistry.H, vector3f) , force );
        getWrapper().getRotationLeft().ifDirty(value -> writeData(buf, 13, DataWatcherRegistry.I, value) , force );
        getWrapper().getRotationRight().ifDirty(value -> writeData(buf, 14, DataWatcherRegistry.I, value) , force );
        getWrapper().getBillboard().ifDirty(value -> writeData(buf, 15, DataWatcherRegistry.a, (byte)value.ordinal()) , force );
        getWrapper().getBrightness().ifDirty(value -> writeData(buf, 16, DataWatcherRegistry.b, value) , force );
        getWrapper().getViewRange().ifDirty(value -> writeData(buf, 17, DataWatcherRegistry.d, value) , force );
        getWrapper().getWidth().ifDirty(value -> writeData(buf, 20, DataWatcherRegistry.d, value) , force );
        getWrapper().getHeight().ifDirty(value -> writeData(buf, 21, DataWatcherRegistry.d, value) , force );

        // asNMSCopy turns the Bukkit item into an NMS stack for the metadata entry.
        getWrapper().getItem().ifDirty(item -> writeData(buf, 23, DataWatcherRegistry.h, CraftItemStack.asNMSCopy(item)) , force );
        // A null transform is sent as 0, the same byte as the enum's first constant. Otherwise the
        // ordinal is sent, so the third constant sends 2.
        getWrapper().getDisplayTransform().ifDirty(display -> writeData(buf, 24, DataWatcherRegistry.a, (byte)(display == null ? 0 : display.ordinal())) , force );

        return new PacketPlayOutEntityMetadata(getEntityId(), buf);
	}

}
