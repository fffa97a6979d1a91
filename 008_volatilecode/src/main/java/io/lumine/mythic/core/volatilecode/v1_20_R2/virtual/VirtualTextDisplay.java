/*
 * Drives a text display that exists only as packets. createSpawnPacket spawns a TEXT_DISPLAY type,
 * and each createDataPacket serializes the wrapper's properties by hand into an entity-data
 * packet. The wrapper records whether anything has changed, and a packet is built only when it has
 * or when force is set. Each property passes through ifDirty with the force flag. The overload
 * that takes a player resolves the text for that player; the other resolves it with null.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R2.virtual;

import io.lumine.mythic.api.adapters.AbstractPlayer;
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
	
	@Override
	public PacketTextDisplay<VirtualTextDisplay> getWrapper() {
		// The constructor accepts a raw PacketTextDisplay, so this cast narrows the stored wrapper
		// without a runtime type check.
		return (PacketTextDisplay<VirtualTextDisplay>) super.getWrapper();
	}
	
	@Override
	public ClientboundAddEntityPacket createSpawnPacket() {
		return createSpawnPacket(EntityType.TEXT_DISPLAY);
	}
	
	@Override
	public ClientboundSetEntityDataPacket createDataPacket(boolean force) {
		// Returns null when nothing changed and force is false, so callers must handle a null
		// packet.
		if (!getWrapper().isDirty() && !force) return null;
		// The dirty flag is cleared before any writing, so a second unforced call returns null
		// until a property changes again.
		getWrapper().clearDirty();
		
		FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
		// The buffer starts with the entity id as a VarInt, followed by one entry per property
		// written.
		buf.writeVarInt(getEntityId());
		
		// These two fixed entries are sent only on forced packets, never on plain updates.
		if (force) {
			writeData(buf, 0, EntityDataSerializers.BYTE, (byte) 32);
			writeData(buf, 1, EntityDataSerializers.INT, Integer.MAX_VALUE);
		}
		
		getWrapper().getInterpolationDelay()
			.ifDirty(value -> writeData(buf, 8, EntityDataSerializers.INT, value), force);

		getWrapper().getInterpolationDuration()
			.ifDirty(value -> writeData(buf, 9, EntityDataSerializers.INT, value), force);

		getWrapper().getTranslation()
			.ifDirty(vector3f -> writeData(buf, 11, EntityDataSerializers.VECTOR3, vector3f), force);

		getWrapper().getScale()
			.ifDirty(vector3f -> writeData(buf, 12, EntityDataSerializers.VECTOR3, vector3f), force);

		getWrapper().getBillboard()
            .ifDirty(value -> {
                // The billboard is sent as its enum ordinal in one byte, so reordering the enum's
                // constants changes the value sent.
                byte billboard = (byte) value.ordinal();
                writeData(buf, 15, EntityDataSerializers.BYTE, billboard);
            }, force);
		
		getWrapper().getBrightness()
		    .ifDirty(value -> writeData(buf, 16, EntityDataSerializers.INT, value), force);

		getWrapper().getViewRange()
		    .ifDirty(value -> writeData(buf, 17, EntityDataSerializers.FLOAT, value), force);

		getWrapper().getWidth()
		    .ifDirty(value -> writeData(buf, 20, EntityDataSerializers.FLOAT, value), force);

		getWrapper().getHeight()
		    .ifDirty(value -> writeData(buf, 21, EntityDataSerializers.FLOAT, value), force);

        getWrapper().getText().ifDirty(value -> {
            // Applying the text function to null resolves it without a viewer. The result is
            // turned into JSON and given to ChatSerializer.a to get the Component that is written.
            String s = Text.toJson(value.apply(null));
            Component nmsComponent = Component.ChatSerializer.a(s);
            writeData(buf, 23, EntityDataSerializers.COMPONENT, nmsComponent);
        }, force);

		getWrapper().getLineWidth()
		    .ifDirty(value -> {
                // A null line width writes no entry, even on a forced packet.
                if (value != null) {
                    writeData(buf, 24, EntityDataSerializers.INT, value);
                }
            }, force);

		getWrapper().getBackgroundColor()
		    .ifDirty(value -> writeData(buf, 25, EntityDataSerializers.INT, value.asARGB()), force);

		// The 255 byte is written once, after every entry, before the buffer is handed to the
		// packet constructor.
		buf.writeByte(255);
		return new ClientboundSetEntityDataPacket(buf);
	}
	@Override
	public ClientboundSetEntityDataPacket createDataPacket(AbstractPlayer player, boolean force) {
		if (!getWrapper().isDirty() && !force) return null;
		// The dirty state is shared across viewers, so building a packet for one player clears it,
		// and other viewers then get a packet only when force is set.
		getWrapper().clearDirty();
		
		FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
		buf.writeVarInt(getEntityId());
		
		if (force) {
			writeData(buf, 0, EntityDataSerializers.BYTE, (byte) 32);
			writeData(buf, 1, EntityDataSerializers.INT, Integer.MAX_VALUE);
		}
		
		getWrapper().getInterpolationDelay()
			.ifDirty(value -> writeData(buf, 8, EntityDataSerializers.INT, value), force);
		
		getWrapper().getInterpolationDuration()
			.ifDirty(value -> writeData(buf, 9, EntityDataSerializers.INT, value), force);

		getWrapper().getTranslation()
			.ifDirty(vector3f -> writeData(buf, 11, EntityDataSerializers.VECTOR3, vector3f), force);

		getWrapper().getScale()
			.ifDirty(vector3f -> writeData(buf, 12, EntityDataSerializers.VECTOR3, vector3f), force);

		getWrapper().getBillboard()
            .ifDirty(value -> {
                byte billboard = (byte) value.ordinal();
                writeData(buf, 15, EntityDataSerializers.BYTE, billboard);
            }, force);
		
		getWrapper().getViewRange()
		    .ifDirty(value -> writeData(buf, 17, EntityDataSerializers.FLOAT, value), force);

		getWrapper().getWidth()
		    .ifDirty(value -> writeData(buf, 20, EntityDataSerializers.FLOAT, value), force);

		getWrapper().getHeight()
		    .ifDirty(value -> writeData(buf, 21, EntityDataSerializers.FLOAT, value), force);

        getWrapper().getText().ifDirty(value -> {
            // Passing the player lets the text differ per viewer.
            String s = Text.toJson(value.apply(player));
            Component nmsComponent = Component.ChatSerializer.a(s);
            writeData(buf, 23, EntityDataSerializers.COMPONENT, nmsComponent);
        }, force);

		getWrapper().getLineWidth()
		    .ifDirty(value -> {
                if (value != null) {
                    writeData(buf, 24, EntityDataSerializers.INT, value);
                }
            }, force);

		getWrapper().getBackgroundColor()
		    .ifDirty(value -> writeData(buf, 25, EntityDataSerializers.INT, value.asARGB()), force);

		buf.writeByte(255);
		return new ClientboundSetEntityDataPacket(buf);
	}
}
