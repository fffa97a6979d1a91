/*
 * Renders a block display entity as packets. The spawn packet comes from the base class with the
 * display type, and metadata is built from the wrapper's tracked display properties. Each property
 * is written at its own index through that property's dirty check, with force passed on.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.virtual;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.volatilecode.virtual.PacketBlockDisplay;

import java.util.List;

import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.world.entity.EntityTypes;

import org.bukkit.craftbukkit.v1_21_R4.block.data.CraftBlockData;

public class VirtualDisplayBlock extends VirtualEntity implements PacketBlockDisplay.PacketBlockDisplayEntityRenderer {

	public VirtualDisplayBlock(PacketBlockDisplay wrapper) {
		super(wrapper);
	}

	@Override
	public PacketBlockDisplay<VirtualDisplayBlock> getWrapper() {
		return (PacketBlockDisplay) super.getWrapper();
	}


	@Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {	
		return this.createSpawnPacket(EntityTypes.q);
    }

	@Override
	public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
		// Returns null when the wrapper is neither dirty nor forced. Clearing dirty first means a
		// repeat unforced call also returns null.
		if (!this.getWrapper().isDirty() && !force) return null;
		this.getWrapper().clearDirty();

        List<DataWatcher.c<?>> buf = Lists.newArrayList();
        // Indices 0 and 1 carry constant values, so they go only into forced builds such as the
        // spawn-time packet.
        if (force) {
        	writeData(buf, 0, DataWatcherRegistry.a, (byte)0x20);
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
        }
        
        getWrapper().getInterpolationDelay().ifDirty(value -> writeData(buf, 8, DataWatcherRegistry.b, value) , force );
        // One duration value fills both index 9 and index 10.
        getWrapper().getInterpolationDuration().ifDirty(value -> {
        	writeData(buf, 9, DataWatcherRegistry.b, value);
        	writeData(buf, 10, DataWatcherRegistry.b, value);
        }, force );
        getWrapper().getTranslation().ifDirty(vector3f -> writeData(buf, 11, DataWatcherRegistry.H, vector3f) , force );
        getWrapper().getScale().ifDirty(vector3f -> writeData(buf, 12, DataWatcherRegistry.H, vector3f) , force );
        getWrapper().getRotationLeft().ifDirty(value -> writeData(buf, 13, DataWatcherRegistry.I, value) , force );
        getWrapper().getRotationRight().ifDirty(value -> writeData(buf, 14, DataWatcherRegistry.I, value) , force );
        // Billboard is sent as its enum ordinal cast to a byte, so reordering that enum changes
        // what is sent.
        getWrapper().getBillboard().ifDirty(value -> writeData(buf, 15, DataWatcherRegistry.a, (byte)value.ordinal()) , force );
        getWrapper().getBrightness().ifDirty(value -> writeData(buf, 16, DataWatcherRegistry.b, value) , force );
        getWrapper().getViewRange().ifDirty(value -> writeData(buf, 17, DataWatcherRegistry.d, value) , force );
        getWrapper().getWidth().ifDirty(value -> writeData(buf, 20, DataWatcherRegistry.d, value) , force );
        getWrapper().getHeight().ifDirty(value -> writeData(buf, 21, DataWatcherRegistry.d, value) , force );
        // The Bukkit block data is cast to CraftBlockData to reach its NMS state. Any other
        // BlockData implementation throws ClassCastException here.
        getWrapper().getBlockData().ifDirty(blockState -> writeData(buf, 23, DataWatcherRegistry.i, ((CraftBlockData)blockState).getState()) , force );


        return new PacketPlayOutEntityMetadata(getEntityId(), buf);
	}

}
