/*
 * Renders a packet-only entity of type EntityTypes.aX whose metadata comes from the wrapper's
 * display and text fields. Both createDataPacket overloads write the same entries in the same
 * ascending index order. The overload that takes a player resolves the text for that player and
 * skips a null line width, while the other resolves text with null. Each field goes through
 * ifDirty with the force flag, and 0xFF is written after the last entry.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R2.virtual;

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
        return createSpawnPacket(EntityTypes.aX);
    }

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // Null means there is nothing to send, while a forced call always builds a packet.
        if (!getWrapper().isDirty() && !force) return null;

        // The flag is shared by every viewer, so after one call an unforced call for any player
        // returns null until the wrapper is marked dirty again.
        getWrapper().clearDirty();

        PacketDataSerializer buf = new PacketDataSerializer(Unpooled.buffer());

        buf.c(getEntityId());

        if (force) {
            //Setup data
            writeData(buf, 0, DataWatcherRegistry.a, (byte) 0x20);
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

        getWrapper().getBillboard().ifDirty(value -> {
            // The billboard is sent as its enum ordinal in one byte, so reordering the enum
            // constants changes what clients receive.
            writeData(buf, 14, DataWatcherRegistry.a, (byte) value.ordinal());
        }, force);

        getWrapper().getHeight().ifDirty(value -> {
            writeData(buf, 19, DataWatcherRegistry.d, value);
        }, force);

        getWrapper().getWidth().ifDirty(value -> {
            writeData(buf, 20, DataWatcherRegistry.d, value);
        }, force);

        getWrapper().getText().ifDirty(value -> {
            // Text is resolved with a null argument here, so the value function gets no player.
            // The result is turned into JSON and then parsed by ChatSerializer.a.
            String text = Text.toJson((value.apply(null)));
            writeData(buf, 22, DataWatcherRegistry.f, IChatBaseComponent.ChatSerializer.a(text));
        }, force);

        getWrapper().getLineWidth().ifDirty(value -> {
            writeData(buf, 23, DataWatcherRegistry.b, value);
        }, force);

        getWrapper().getBackgroundColor().ifDirty(value -> {
            // The color is packed into one int by asARGB and written with the same serializer as
            // the other int entries.
            writeData(buf, 24, DataWatcherRegistry.b, value.asARGB());
        }, force);

        buf.k(0xFF);

        return new PacketPlayOutEntityMetadata(buf);
    }

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(AbstractPlayer player, boolean force) {
        // This follows the same flow as the overload above. Because the cleared flag is shared,
        // calling this for several players in turn without force yields a packet only for the
        // first.
        if (!getWrapper().isDirty() && !force) return null;

        getWrapper().clearDirty();

        PacketDataSerializer buf = new PacketDataSerializer(Unpooled.buffer());

        buf.c(getEntityId());

        if (force) {
            //Setup data
            writeData(buf, 0, DataWatcherRegistry.a, (byte) 0x20);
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

        getWrapper().getBillboard().ifDirty(value -> {
            writeData(buf, 14, DataWatcherRegistry.a, (byte) value.ordinal());
        }, force);

        getWrapper().getHeight().ifDirty(value -> {
            writeData(buf, 19, DataWatcherRegistry.d, value);
        }, force);

        getWrapper().getWidth().ifDirty(value -> {
            writeData(buf, 20, DataWatcherRegistry.d, value);
        }, force);

        getWrapper().getText().ifDirty(value -> {
            // Here the viewing player is passed in, so each viewer can see different text.
            String text = Text.toJson((value.apply(player)));
            writeData(buf, 22, DataWatcherRegistry.f, IChatBaseComponent.ChatSerializer.a(text));
        }, force);

        getWrapper().getLineWidth().ifDirty(value -> {
            // A null line width is skipped rather than written, and the overload without a player
            // has no such check.
            if (value != null) writeData(buf, 23, DataWatcherRegistry.b, value);
        }, force);

        getWrapper().getBackgroundColor().ifDirty(value -> {
            writeData(buf, 24, DataWatcherRegistry.b, value.asARGB());
        }, force);

        // This must stay after every entry, including entries that are written only when dirty.
        buf.k(0xFF);

        return new PacketPlayOutEntityMetadata(buf);
    }
}
