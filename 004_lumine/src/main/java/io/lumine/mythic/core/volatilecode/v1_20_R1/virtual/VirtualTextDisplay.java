/*
 * Shows a text display entity to players through packets, encoding the wrapper's properties as
 * entity metadata entries. Both createDataPacket overloads check the wrapper's dirty state and
 * clear it. Each then appends one entry per property at a fixed index and ends with a 255 byte.
 * The overload taking a player resolves the text for that viewer, while the other resolves it with
 * null. Spawning uses the shared VirtualEntity helper with a fixed entity type.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.virtual;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.netty.buffer.Unpooled;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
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
        // Uses the shared spawn helper with the type constant EntityTypes.aX. Text, scale and the
        // other properties go out afterwards as metadata.
        return createSpawnPacket(EntityTypes.aX);
    }

    /**
     * Unlike the player overload, this one writes brightness.
     */
    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // Returns null when the wrapper has no pending changes and no full send is requested.
        if (!getWrapper().isDirty() && !force) {
            return null;
        }
        // The dirty state is cleared before any entry is written, so a failure while building
        // still leaves the wrapper marked clean.
        getWrapper().clearDirty();

        var buf = new PacketDataSerializer(Unpooled.buffer());
        // The buffer holds the entity id first, then the metadata entries, then the final 255
        // byte.
        buf.d(getEntityId());

        // On a forced send, indices 0 and 1 are written with fixed values ahead of the properties.
        if (force) {
            // Entity flags
            writeData(buf, 0, DataWatcherRegistry.a, (byte) 0x20);

            // Entity air value
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
        }


        // Each property passes the force flag to ifDirty, and its callback appends one entry at
        // the index shown, in the order of these calls. Here index 20 is written before 19, the
        // reverse of the player overload.
        getWrapper().getInterpolationDelay().ifDirty(value -> {
            writeData(buf, 8, DataWatcherRegistry.b, value);
        }, force);

        getWrapper().getInterpolationDuration().ifDirty(value -> {
            writeData(buf, 9, DataWatcherRegistry.b, value);
        }, force);

        getWrapper().getTranslation().ifDirty(vector3f -> {
            writeData(buf, 10, DataWatcherRegistry.A, vector3f);
        }, force);

        getWrapper().getScale().ifDirty(vector3f -> {
            writeData(buf, 11, DataWatcherRegistry.A, vector3f);
        }, force);

        getWrapper().getRotationLeft().ifDirty(value -> {
            writeData(buf, 12, DataWatcherRegistry.B, value);

        }, force);

        getWrapper().getRotationRight().ifDirty(value -> {
            writeData(buf, 13, DataWatcherRegistry.B, value);
        }, force);

        getWrapper().getBillboard().ifDirty(value -> {
            // The billboard is sent as its enum ordinal cast to a byte, so reordering that enum
            // changes the values written.
            writeData(buf, 14, DataWatcherRegistry.a, (byte) value.ordinal());
        }, force);

        getWrapper().getBrightness().ifDirty(value -> {
            writeData(buf, 15, DataWatcherRegistry.b, value);
        }, force);

        getWrapper().getViewRange().ifDirty(value -> {
            writeData(buf, 16, net.minecraft.network.syncher.DataWatcherRegistry.d, value);
        }, force);

        getWrapper().getHeight().ifDirty(value -> {
            writeData(buf, 20, net.minecraft.network.syncher.DataWatcherRegistry.d, value);
        }, force);

        getWrapper().getWidth().ifDirty(value -> {
            writeData(buf, 19, net.minecraft.network.syncher.DataWatcherRegistry.d, value);
        }, force);

        getWrapper().getText().ifDirty(value -> {
            // The text function receives null instead of a viewer, so every player gets the same
            // text. The result is converted to JSON and then to a chat component.
            var text = Text.toJson(value.apply(null));
            writeData(buf, 22, DataWatcherRegistry.f, IChatBaseComponent.ChatSerializer.a(text));
        }, force);

        getWrapper().getLineWidth().ifDirty(value -> {
            // A null line width writes no entry at index 23, even on a forced send.
            if (value == null) {
                return;
            }
            writeData(buf, 23, DataWatcherRegistry.b, value);
        }, force);

        getWrapper().getBackgroundColor().ifDirty(value -> {
            // The color is sent as the int returned by asARGB.
            writeData(buf, 24, DataWatcherRegistry.b, value.asARGB());
        }, force);

        buf.writeByte(255);

        return new PacketPlayOutEntityMetadata(buf);
    }


    @Override
    public PacketPlayOutEntityMetadata createDataPacket(AbstractPlayer player, boolean force) {
        // Same dirty check and clearing as the other overload. getSpawnPackets calls this one with
        // force true.
        if (!getWrapper().isDirty() && !force) {
            return null; // No updates needed
        }
        getWrapper().clearDirty();

        PacketDataSerializer buf = new PacketDataSerializer(Unpooled.buffer());
        buf.d(getEntityId());

        if (force) {
            // Entity flags
            writeData(buf, 0, DataWatcherRegistry.a, (byte) 0x20);

            // Entity air value
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
        }

        getWrapper().getInterpolationDelay().ifDirty(value -> {
            writeData(buf, 8, DataWatcherRegistry.b, value);
        }, force);

        getWrapper().getInterpolationDuration().ifDirty(value -> {
            writeData(buf, 9, DataWatcherRegistry.b, value);
        }, force);

        getWrapper().getTranslation().ifDirty(vector3f -> {
            writeData(buf, 10, DataWatcherRegistry.A, vector3f);
        }, force);

        getWrapper().getScale().ifDirty(vector3f -> {
            writeData(buf, 11, DataWatcherRegistry.A, vector3f);
        }, force);

        getWrapper().getRotationLeft().ifDirty(value -> {
            writeData(buf, 12, DataWatcherRegistry.B, value);

        }, force);

        getWrapper().getRotationRight().ifDirty(value -> {
            writeData(buf, 13, DataWatcherRegistry.B, value);
        }, force);

        getWrapper().getBillboard().ifDirty(value -> {
            writeData(buf, 14, DataWatcherRegistry.a, (byte) value.ordinal());
        }, force);

        getWrapper().getViewRange().ifDirty(value -> {
            writeData(buf, 16, net.minecraft.network.syncher.DataWatcherRegistry.d, value);
        }, force);

        getWrapper().getWidth().ifDirty(value -> {
            writeData(buf, 19, net.minecraft.network.syncher.DataWatcherRegistry.d, value);
        }, force);

        getWrapper().getHeight().ifDirty(value -> {
            writeData(buf, 20, net.minecraft.network.syncher.DataWatcherRegistry.d, value);
        }, force);

        getWrapper().getText().ifDirty(value -> {
            // The text is resolved for this viewer, so two players can receive different text for
            // the same entity.
            var text = Text.toJson(value.apply(player));
            writeData(buf, 22, DataWatcherRegistry.f, IChatBaseComponent.ChatSerializer.a(text));
        }, force);

        getWrapper().getLineWidth().ifDirty(value -> {
            if (value == null) {
                return;
            }
            writeData(buf, 23, DataWatcherRegistry.b, value);
        }, force);

        getWrapper().getBackgroundColor().ifDirty(value -> {
            writeData(buf, 24, DataWatcherRegistry.b, value.asARGB());
        }, force);

        buf.writeByte(255);
        return new PacketPlayOutEntityMetadata(buf);
    }
}
