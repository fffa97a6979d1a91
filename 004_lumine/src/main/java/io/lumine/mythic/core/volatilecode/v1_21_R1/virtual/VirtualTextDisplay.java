/*
 * Renders a text display that exists only as packets by mapping each wrapper property to a
 * metadata index. There are two nearly identical builders. The force-only builder evaluates the
 * text with a null player, while the per-player builder, which getSpawnPackets reaches, evaluates
 * it for the viewer. Both return null when the wrapper is clean and force is off. Both clear the
 * wrapper's dirty flag, so whichever runs first consumes a pending change.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.virtual;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.List;

import net.minecraft.core.IRegistryCustom;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.world.entity.EntityTypes;

public class VirtualTextDisplay extends VirtualEntity implements PacketTextDisplay.PacketTextDisplayEntityRenderer {

	public VirtualTextDisplay(PacketTextDisplay wrapper) {
		super(wrapper);
	}

	@Override
	public PacketTextDisplay<VirtualTextDisplay> getWrapper() {
		return (PacketTextDisplay<VirtualTextDisplay>) super.getWrapper();
	}

	@Override
	public PacketPlayOutSpawnEntity createSpawnPacket() {
		return this.createSpawnPacket(EntityTypes.bb);
	}

	@Override
	public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
		// A clean, unforced wrapper yields null, which means there is nothing to send.
		if (!this.getWrapper().isDirty() && !force) {
			return null;
		}
		this.getWrapper().clearDirty();

		List<DataWatcher.c<?>> buf = Lists.newArrayList();

		// Only forced builds carry indices 0 and 1, the same pair that VirtualItem writes.
		if (force) {
			writeData(buf, 0, DataWatcherRegistry.a, (byte) 32);
			writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
		}
		// Interpolation Delay
		this.getWrapper().getInterpolationDelay().ifDirty(value -> writeData(buf, 8, DataWatcherRegistry.b, value), force);

		// Interpolation Duration
		this.getWrapper().getInterpolationDuration().ifDirty(value -> writeData(buf, 9, DataWatcherRegistry.b, value), force);

		// Translation
		this.getWrapper().getTranslation().ifDirty(vector3f -> writeData(buf, 11, DataWatcherRegistry.D, vector3f), force);

		// Scale
		this.getWrapper().getScale().ifDirty(vector3f -> writeData(buf, 12, DataWatcherRegistry.D, vector3f), force);

		// Rotation Left
		this.getWrapper().getRotationLeft().ifDirty(value -> writeData(buf, 13, DataWatcherRegistry.E, value), force);

		// Rotation Right
		this.getWrapper().getRotationRight().ifDirty(value -> writeData(buf, 14, DataWatcherRegistry.E, value), force);

		// Billboard
		this.getWrapper().getBillboard().ifDirty(value -> writeData(buf, 15, DataWatcherRegistry.a, (byte) value.ordinal()), force); // Yes, vanilla uses bytes

		// The billboard entry above is sent as its enum ordinal, so reordering that enum changes
		// what the client receives. Brightness at index 16 is written here but not in the
		// per-player builder below.
		this.getWrapper().getBrightness().ifDirty(value -> writeData(buf, 16, DataWatcherRegistry.b, value), force);

		// View Range 17
		this.getWrapper().getViewRange().ifDirty(value -> writeData(buf, 17, DataWatcherRegistry.d, value), force);

		// Width
		this.getWrapper().getWidth().ifDirty(value -> writeData(buf, 20, DataWatcherRegistry.d, value), force);

		// Height
		this.getWrapper().getHeight().ifDirty(value -> writeData(buf, 21, DataWatcherRegistry.d, value), force);

		// Text
		this.getWrapper().getText().ifDirty(value -> {
			// The text is a function of the viewer. Here it is applied to null, turned into JSON
			// by Text.toJson, and parsed back into a chat component with ChatSerializer.a.
			String text = Text.toJson(value.apply(null));
			writeData(buf, 23, DataWatcherRegistry.f, IChatBaseComponent.ChatSerializer.a(text, IRegistryCustom.b));
		}, force);

		// Line width
		this.getWrapper().getLineWidth().ifDirty(value -> {
			// A null line width leaves index 24 out of the packet.
			if (value == null){
				return;
			}
			writeData(buf, 24, DataWatcherRegistry.b, value);
		}, force);

		// Background
		this.getWrapper().getBackgroundColor().ifDirty(value -> writeData(buf, 25, DataWatcherRegistry.b, value.asARGB()), force);

		return new PacketPlayOutEntityMetadata(this.getEntityId(), buf);
	}

	/**
	 * Same index mapping as createDataPacket(force), except that the text is evaluated for this
	 * player and no brightness entry is written. When fields are added, both builders need the
	 * change.
	 */
	@Override
	public PacketPlayOutEntityMetadata createDataPacket(AbstractPlayer player, boolean force) {
		if (!this.getWrapper().isDirty() && !force) {
			return null;
		}
		this.getWrapper().clearDirty();

		List<DataWatcher.c<?>> buf = Lists.newArrayList();

		if (force) {
			writeData(buf, 0, DataWatcherRegistry.a, (byte) 32); // Invis
			writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
		}

		// Interpolation Delay
		this.getWrapper().getInterpolationDelay().ifDirty(value -> writeData(buf, 8, DataWatcherRegistry.b, value), force);

		// Interpolation Duration
		this.getWrapper().getInterpolationDuration().ifDirty(value -> writeData(buf, 9, DataWatcherRegistry.b, value), force);

		// Translation
		this.getWrapper().getTranslation().ifDirty(vector3f -> writeData(buf, 11, DataWatcherRegistry.D, vector3f), force);

		// Scale
		this.getWrapper().getScale().ifDirty(vector3f -> writeData(buf, 12, DataWatcherRegistry.D, vector3f), force);

		// Rotation Left
		this.getWrapper().getRotationLeft().ifDirty(value -> writeData(buf, 13, DataWatcherRegistry.E, value), force);

		// Rotation Right
		this.getWrapper().getRotationRight().ifDirty(value -> writeData(buf, 14, DataWatcherRegistry.E, value), force);

		// Billboard
		this.getWrapper().getBillboard().ifDirty(value -> writeData(buf, 15, DataWatcherRegistry.a, (byte) value.ordinal()), force); // Yes, vanilla uses bytes

		// 16 Brightness override Should this be implemented into the adapter?

		// View Range 17
		this.getWrapper().getViewRange().ifDirty(value -> writeData(buf, 17, DataWatcherRegistry.d, value), force);

		// Width
		this.getWrapper().getWidth().ifDirty(value -> writeData(buf, 20, DataWatcherRegistry.d, value), force);

		// Height
		this.getWrapper().getHeight().ifDirty(value -> writeData(buf, 21, DataWatcherRegistry.d, value), force);

		// Text
		this.getWrapper().getText().ifDirty(value -> {
			// Here the viewer is passed in, so each player can receive different text for the same
			// entity.
			String text = Text.toJson(value.apply(player));
			writeData(buf, 23, DataWatcherRegistry.f, IChatBaseComponent.ChatSerializer.a(text, IRegistryCustom.b));
		}, force);

		// Line width
		this.getWrapper().getLineWidth().ifDirty(value -> {
			// Same null guard as in the force-only builder.
			if (value == null){
				return;
			}
			writeData(buf, 24, DataWatcherRegistry.b, value);
		}, force);

		// Background
		this.getWrapper().getBackgroundColor().ifDirty(value -> writeData(buf, 25, DataWatcherRegistry.b, value.asARGB()), force);

		// 26 Text Opacity

		// 27 flags  is_shadow=0x01,see_through=0x02,default_background=0x04,Alignment:left=(none),center=0x08,right=0x10

		return new PacketPlayOutEntityMetadata(this.getEntityId(), buf);
	}
}
