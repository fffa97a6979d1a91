/*
 * Renders a text display that exists only in packets. The spawn packet uses a fixed entity type,
 * and two metadata builders turn the wrapper's dirty properties into indexed entries. One builder
 * resolves the text with no viewer, so the same packet can go to everyone. The other resolves the
 * text for a given player. Both builders check and clear the wrapper's dirty flag first and pass
 * force on to each property's ifDirty check. They add the index 0 and 1 base entries only when
 * forced.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.virtual;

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

@SuppressWarnings("unchecked")
public class VirtualTextDisplay extends VirtualEntity implements PacketTextDisplay.PacketTextDisplayEntityRenderer {

    public VirtualTextDisplay(PacketTextDisplay wrapper) {
        super(wrapper);
    }

    @Override
    public PacketTextDisplay<VirtualTextDisplay> getWrapper() {
        // The cast holds because the constructor only accepts a PacketTextDisplay; only the
        // generic parameter is unchecked.
        return (PacketTextDisplay<VirtualTextDisplay>) super.getWrapper();
    }

    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {
        return this.createSpawnPacket(EntityTypes.bw);
    }

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // Returns null when the wrapper is neither dirty nor forced, so callers must treat null as
        // nothing to send.
        if (!(this.getWrapper().isDirty() || force)) {
            return null;
        }
        // Clearing happens before the properties are read, so this one call uses up the wrapper's
        // pending change.
        this.getWrapper().clearDirty();

        List<DataWatcher.c<?>> buf = Lists.newArrayList();
        if (force) {
            this.writeData(buf, 0, DataWatcherRegistry.a, (byte) 32);  // Invisible
            this.writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE); // Air Ticks
        }

        this.getWrapper().getInterpolationDelay().ifDirty(value -> {
            // Delay and duration go to indices 8 and 9 as plain ints, using the same serializer as
            // the air-tick value.
            this.writeData(buf, 8, DataWatcherRegistry.b, value);
        }, force);

        this.getWrapper().getInterpolationDuration().ifDirty(value -> {
            this.writeData(buf, 9, DataWatcherRegistry.b, value);
        }, force);

        this.getWrapper().getTranslation().ifDirty(vector3f -> {
            this.writeData(buf, 11, DataWatcherRegistry.H, vector3f);
        }, force);

        this.getWrapper().getScale().ifDirty(vector3f -> {
            this.writeData(buf, 12, DataWatcherRegistry.H, vector3f);
        }, force);

        this.getWrapper().getRotationLeft().ifDirty(value -> {
            this.writeData(buf, 13, DataWatcherRegistry.I, value);
        }, force);

        this.getWrapper().getRotationRight().ifDirty(value -> {
            this.writeData(buf, 14, DataWatcherRegistry.I, value);
        }, force);

        this.getWrapper().getBillboard().ifDirty(value -> {
            // The enum ordinal is sent as a byte, so the order of the billboard constants must
            // match what the client expects; the third constant, ordinal 2, writes byte 2.
            this.writeData(buf, 15, DataWatcherRegistry.a, (byte) value.ordinal());
        }, force);

        this.getWrapper().getBrightness().ifDirty(value -> {
            this.writeData(buf, 16, DataWatcherRegistry.b, value);
        }, force);

        this.getWrapper().getViewRange().ifDirty(value -> {
            // View range, width and height share serializer d at indices 17, 20 and 21; indices 18
            // and 19 are never written here.
            this.writeData(buf, 17, DataWatcherRegistry.d, value);
        }, force);

        this.getWrapper().getWidth().ifDirty(value -> {
            this.writeData(buf, 20, DataWatcherRegistry.d, value);
        }, force);

        this.getWrapper().getHeight().ifDirty(value -> {
            this.writeData(buf, 21, DataWatcherRegistry.d, value);
        }, force);

        this.getWrapper().getText().ifDirty(value -> {
            // Passing null to the text function means any viewer-dependent part is resolved
            // without a player. The result is turned into JSON by Text.toJson and then into the
            // chat component stored at index 23.
            final String text = Text.toJson(value.apply(null));
            this.writeData(buf, 23, DataWatcherRegistry.f, IChatBaseComponent.ChatSerializer.a(text, IRegistryCustom.b));
        }, force);

        this.getWrapper().getLineWidth().ifDirty(value -> {
            // A null line width is skipped and the client keeps its previous value.
            if (value != null) {
                this.writeData(buf, 24, DataWatcherRegistry.b, value);
            }
        }, force);

        this.getWrapper().getBackgroundColor().ifDirty(value -> {
            // The color is written as one packed ARGB int; for example, opaque black is
            // 0xFF000000.
            this.writeData(buf, 25, DataWatcherRegistry.b, value.asARGB());
        }, force);

        // Entries keep their write order, so the indices rise from 0 to 25 within one packet.
        return new PacketPlayOutEntityMetadata(this.getEntityId(), buf);
    }

    /**
     * This is the per-viewer form of the builder above, and its text function receives this
     * player.
     */
    @Override
    public PacketPlayOutEntityMetadata createDataPacket(AbstractPlayer player, boolean force) {
        if (!(this.getWrapper().isDirty() || force)) {
            return null;
        }
        // The flag checked and cleared here belongs to the wrapper, not to this player, so the
        // same flag governs every viewer's call.
        this.getWrapper().clearDirty();

        List<DataWatcher.c<?>> buf = Lists.newArrayList();
        if (force) {
            this.writeData(buf, 0, DataWatcherRegistry.a, (byte) 32);  // Invisible
            this.writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE); // Air Ticks
        }

        this.getWrapper().getInterpolationDelay().ifDirty(value -> {
            this.writeData(buf, 8, DataWatcherRegistry.b, value);
        }, force);

        this.getWrapper().getInterpolationDuration().ifDirty(value -> {
            this.writeData(buf, 9, DataWatcherRegistry.b, value);
        }, force);

        this.getWrapper().getTranslation().ifDirty(vector3f -> {
            this.writeData(buf, 11, DataWatcherRegistry.H, vector3f);
        }, force);

        this.getWrapper().getScale().ifDirty(vector3f -> {
            this.writeData(buf, 12, DataWatcherRegistry.H, vector3f);
        }, force);

        this.getWrapper().getRotationLeft().ifDirty(value -> {
            this.writeData(buf, 13, DataWatcherRegistry.I, value);
        }, force);

        this.getWrapper().getRotationRight().ifDirty(value -> {
            this.writeData(buf, 14, DataWatcherRegistry.I, value);
        }, force);

        this.getWrapper().getBillboard().ifDirty(value -> {
            this.writeData(buf, 15, DataWatcherRegistry.a, (byte) value.ordinal());
        }, force);

        this.getWrapper().getViewRange().ifDirty(value -> {
            this.writeData(buf, 17, DataWatcherRegistry.d, value);
        }, force);

        this.getWrapper().getWidth().ifDirty(value -> {
            this.writeData(buf, 20, DataWatcherRegistry.d, value);
        }, force);

        this.getWrapper().getHeight().ifDirty(value -> {
            this.writeData(buf, 21, DataWatcherRegistry.d, value);
        }, force);

        this.getWrapper().getText().ifDirty(value -> {
            // Here the viewer is passed in, so the text built for one player can differ from what
            // another player receives.
            final String text = Text.toJson(value.apply(player));
            this.writeData(buf, 23, DataWatcherRegistry.f, IChatBaseComponent.ChatSerializer.a(text, IRegistryCustom.b));
        }, force);

        this.getWrapper().getLineWidth().ifDirty(value -> {
            // A null line width is skipped and the client keeps its previous value.
            if (value != null) {
                this.writeData(buf, 24, DataWatcherRegistry.b, value);
            }
        }, force);

        this.getWrapper().getBackgroundColor().ifDirty(value -> {
            this.writeData(buf, 25, DataWatcherRegistry.b, value.asARGB());
        }, force);

        return new PacketPlayOutEntityMetadata(this.getEntityId(), buf);
    }

}
