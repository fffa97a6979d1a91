/*
 * Renders a text display as packets, with two metadata builders that write the same indices. One
 * renders the text with no viewer, for everyone; the other renders it for a given player and
 * leaves out brightness. Both check and clear the one dirty flag on the wrapper. Once either
 * builder has run for a change, the next unforced call from either returns null until the wrapper
 * is dirty again. Each field goes through ifDirty with force passed along, in ascending index
 * order.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3.virtual;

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
        return createSpawnPacket(EntityTypes.bu);
    }

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // Clearing here, before the fields are written, is why a later per-player call for the
        // same change returns null unless it is forced.
        if (!getWrapper().isDirty() && !force) {
            return null;
        }
        getWrapper().clearDirty();

        List<DataWatcher.c<?>> buf = Lists.newArrayList();
        // invisible
        if (force) {
            VirtualEntity.writeData(buf, 0, DataWatcherRegistry.a, (byte) 0x20);
            VirtualEntity.writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
        }

        // interpolation
        getWrapper().getInterpolationDelay().ifDirty(value -> {
            VirtualEntity.writeData(buf, 8, DataWatcherRegistry.b, value);
        }, force);
        getWrapper().getInterpolationDuration().ifDirty(value -> {
            VirtualEntity.writeData(buf, 9, DataWatcherRegistry.b, value);
        }, force);

        // transform
        getWrapper().getTranslation().ifDirty(vector3f -> {
            VirtualEntity.writeData(buf, 11, DataWatcherRegistry.D, vector3f);
        }, force);
        getWrapper().getScale().ifDirty(vector3f -> {
            VirtualEntity.writeData(buf, 12, DataWatcherRegistry.D, vector3f);
        }, force);
        getWrapper().getRotationLeft().ifDirty(value -> {
            VirtualEntity.writeData(buf, 13, DataWatcherRegistry.E, value);
        }, force);
        getWrapper().getRotationRight().ifDirty(value -> {
            VirtualEntity.writeData(buf, 14, DataWatcherRegistry.E, value);
        }, force);

        // clamping
        getWrapper().getBillboard().ifDirty(value -> {
            // The billboard is sent as its enum ordinal in one byte, so reordering that enum's
            // constants changes what clients receive.
            VirtualEntity.writeData(buf, 15, DataWatcherRegistry.a, (byte) value.ordinal());
        }, force);
        getWrapper().getBrightness().ifDirty(value -> {
            // Brightness at index 16 is written only by this shared builder.
            VirtualEntity.writeData(buf, 16, DataWatcherRegistry.b, value);
        }, force);
        getWrapper().getViewRange().ifDirty(value -> {
            VirtualEntity.writeData(buf, 17, DataWatcherRegistry.d, value);
        }, force);
        getWrapper().getWidth().ifDirty(value -> {
            VirtualEntity.writeData(buf, 20, DataWatcherRegistry.d, value);
        }, force);
        getWrapper().getHeight().ifDirty(value -> {
            VirtualEntity.writeData(buf, 21, DataWatcherRegistry.d, value);
        }, force);

        getWrapper().getText().ifDirty(value -> {
            // The text is a function of the viewer; here it is applied to null, so every player
            // sees the same result. It is turned into JSON and parsed back into a chat component
            // with ChatSerializer.a before being stored at index 23.
            String text = Text.toJson(value.apply(null));
            VirtualEntity.writeData(
                    buf, 23,
                    DataWatcherRegistry.f,
                    IChatBaseComponent.ChatSerializer.a(text, IRegistryCustom.b)
            );
        }, force);
        getWrapper().getLineWidth().ifDirty(value -> {
            // A null line width writes nothing, so index 24 is left out even in a forced packet.
            if(value != null) {
                VirtualEntity.writeData(buf, 24, DataWatcherRegistry.b, value);
            }
        }, force);
        getWrapper().getBackgroundColor().ifDirty(value -> {
            // asARGB packs the background color into the single int that index 25 carries.
            VirtualEntity.writeData(buf, 25, DataWatcherRegistry.b, value.asARGB());
        }, force);

        return new PacketPlayOutEntityMetadata(getEntityId(), buf);
    }

    /**
     * Per-player variant: the text is rendered for the given viewer. This variant sends no
     * brightness.
     */
    @Override
    public PacketPlayOutEntityMetadata createDataPacket(AbstractPlayer player, boolean force) {
        // This uses the same early return and the same shared flag as the shared builder. If it
        // runs first for a change, the shared builder then returns null unless forced. When it is
        // called once per viewer, only the first viewer gets an unforced update.
        if (!getWrapper().isDirty() && !force) {
            return null;
        }
        getWrapper().clearDirty();

        List<DataWatcher.c<?>> buf = Lists.newArrayList();
        if (force) {
            VirtualEntity.writeData(buf, 0, DataWatcherRegistry.a, (byte) 0x20);
            VirtualEntity.writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
        }

        // interpolation
        getWrapper().getInterpolationDelay().ifDirty(value -> {
            VirtualEntity.writeData(buf, 8, DataWatcherRegistry.b, value);
        }, force);
        getWrapper().getInterpolationDuration().ifDirty(value -> {
            VirtualEntity.writeData(buf, 9, DataWatcherRegistry.b, value);
        }, force);

        // transform
        getWrapper().getTranslation().ifDirty(vector3f -> {
            VirtualEntity.writeData(buf, 11, DataWatcherRegistry.D, vector3f);
        }, force);
        getWrapper().getScale().ifDirty(vector3f -> {
            VirtualEntity.writeData(buf, 12, DataWatcherRegistry.D, vector3f);
        }, force);
        getWrapper().getRotationLeft().ifDirty(value -> {
            VirtualEntity.writeData(buf, 13, DataWatcherRegistry.E, value);
        }, force);
        getWrapper().getRotationRight().ifDirty(value -> {
            VirtualEntity.writeData(buf, 14, DataWatcherRegistry.E, value);
        }, force);

        // clamping
        getWrapper().getBillboard().ifDirty(value -> {
            VirtualEntity.writeData(buf, 15, DataWatcherRegistry.a, (byte) value.ordinal());
        }, force);
        getWrapper().getViewRange().ifDirty(value -> {
            VirtualEntity.writeData(buf, 17, DataWatcherRegistry.d, value);
        }, force);
        getWrapper().getWidth().ifDirty(value -> {
            VirtualEntity.writeData(buf, 20, DataWatcherRegistry.d, value);
        }, force);
        getWrapper().getHeight().ifDirty(value -> {
            VirtualEntity.writeData(buf, 21, DataWatcherRegistry.d, value);
        }, force);

        getWrapper().getText().ifDirty(value -> {
            // Here the text function receives the viewer, so each player can get their own
            // rendering. The JSON round trip and index 23 match the shared builder.
            String text = Text.toJson(value.apply(player));
            VirtualEntity.writeData(
                    buf, 23,
                    DataWatcherRegistry.f,
                    IChatBaseComponent.ChatSerializer.a(text, IRegistryCustom.b)
            );
        }, force);
        getWrapper().getLineWidth().ifDirty(value -> {
            if(value != null) {
                VirtualEntity.writeData(buf, 24, DataWatcherRegistry.b, value);
            }
        }, force);
        getWrapper().getBackgroundColor().ifDirty(value -> {
            VirtualEntity.writeData(buf, 25, DataWatcherRegistry.b, value.asARGB());
        }, force);

        return new PacketPlayOutEntityMetadata(getEntityId(), buf);
    }
}
