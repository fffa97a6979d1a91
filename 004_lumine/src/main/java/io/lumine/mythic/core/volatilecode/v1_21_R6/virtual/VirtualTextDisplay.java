/*
 * Renders a text display entity that exists only as packets. Its settings (interpolation,
 * transform, billboard, brightness, size, text, line width and background) live on a
 * PacketTextDisplay wrapper and are encoded into one metadata packet. One createDataPacket
 * overload renders the text with no viewer. The other renders it for a given player, so different
 * viewers can see different text. Both return null when nothing is pending and the call is not
 * forced.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.virtual;

import com.google.common.collect.Lists;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.List;

import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityTypes;

public class VirtualTextDisplay extends VirtualEntity implements PacketTextDisplay.PacketTextDisplayEntityRenderer {

    public VirtualTextDisplay(PacketTextDisplay wrapper) {
        super(wrapper);
    }

    @Override
    public PacketTextDisplay<VirtualTextDisplay> getWrapper() {
        return (PacketTextDisplay) super.getWrapper();
    }

    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {
        return createSpawnPacket(EntityTypes.bA);
    }

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // A null result means there is nothing to send; only a forced call always produces a
        // packet.
        if (!getWrapper().isDirty() && !force) {
            return null;
        }
        getWrapper().clearDirty();

        // Entries are appended in rising index order. Each property's ifDirty is given the force
        // flag, and a property that emits nothing is simply absent from the packet.
        List<DataWatcher.c<?>> buf = Lists.newArrayList();
        if (force) {
            // shared flags (invisible) and air supply
            writeData(buf, 0, DataWatcherRegistry.a, (byte) 32);
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
        }

        getWrapper().getInterpolationDelay().ifDirty(value -> writeData(buf, 8, DataWatcherRegistry.b, value), force);
        getWrapper().getInterpolationDuration().ifDirty(value -> writeData(buf, 9, DataWatcherRegistry.b, value), force);
        getWrapper().getTranslation().ifDirty(vector3f -> writeData(buf, 11, DataWatcherRegistry.I, vector3f), force);
        getWrapper().getScale().ifDirty(vector3f -> writeData(buf, 12, DataWatcherRegistry.I, vector3f), force);
        getWrapper().getRotationLeft().ifDirty(value -> writeData(buf, 13, DataWatcherRegistry.J, value), force);
        getWrapper().getRotationRight().ifDirty(value -> writeData(buf, 14, DataWatcherRegistry.J, value), force);
        // The billboard is sent as its enum ordinal narrowed to a byte, so the order of that
        // enum's constants is part of what clients receive.
        getWrapper().getBillboard().ifDirty(value -> writeData(buf, 15, DataWatcherRegistry.a, (byte) value.ordinal()), force);
        getWrapper().getBrightness().ifDirty(value -> writeData(buf, 16, DataWatcherRegistry.b, value), force);
        getWrapper().getViewRange().ifDirty(value -> writeData(buf, 17, DataWatcherRegistry.d, value), force);
        getWrapper().getWidth().ifDirty(value -> writeData(buf, 20, DataWatcherRegistry.d, value), force);
        getWrapper().getHeight().ifDirty(value -> writeData(buf, 21, DataWatcherRegistry.d, value), force);
        getWrapper().getText().ifDirty(value -> {
            // With no viewer, the text function is applied to null, so any function stored here
            // must accept a null player.
            String text = Text.toJson(value.apply(null));
            // The text makes a JSON round trip: it is rendered to a JSON string, parsed into a
            // Gson tree, then decoded with registry-aware ops into a chat component. getOrThrow
            // throws if decoding fails, which aborts building the whole packet. The ops are
            // fetched from the running server on every text update.
            RegistryOps<JsonElement> ops = MinecraftServer.getServer().bg().a(JsonOps.INSTANCE);
            writeData(buf, 23, DataWatcherRegistry.f, (IChatBaseComponent)ComponentSerialization.a.parse(ops, JsonParser.parseString(text)).getOrThrow());
        }, force);
        getWrapper().getLineWidth().ifDirty(value -> {
            // A null line width is skipped, leaving index 24 out of the packet even on a forced
            // call.
            if (value != null)
                writeData(buf, 24, DataWatcherRegistry.b, value);
        }, force);
        // The background colour is sent as a single packed ARGB int.
        getWrapper().getBackgroundColor().ifDirty(value -> writeData(buf, 25, DataWatcherRegistry.b, value.asARGB()), force);
        return new PacketPlayOutEntityMetadata(getEntityId(), buf);
    }

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(AbstractPlayer player, boolean force) {
        if (!getWrapper().isDirty() && !force) {
            return null;
        }
        // The dirty flag belongs to the wrapper that every viewer shares, so clearing it here is
        // not tracked per player.
        getWrapper().clearDirty();

        List<DataWatcher.c<?>> buf = Lists.newArrayList();
        if (force) {
            // shared flags (invisible) and air supply
            writeData(buf, 0, DataWatcherRegistry.a, (byte) 32);
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
        }

        getWrapper().getInterpolationDelay().ifDirty(value -> writeData(buf, 8, DataWatcherRegistry.b, value), force);
        getWrapper().getInterpolationDuration().ifDirty(value -> writeData(buf, 9, DataWatcherRegistry.b, value), force);
        getWrapper().getTranslation().ifDirty(vector3f -> writeData(buf, 11, DataWatcherRegistry.I, vector3f), force);
        getWrapper().getScale().ifDirty(vector3f -> writeData(buf, 12, DataWatcherRegistry.I, vector3f), force);
        getWrapper().getRotationLeft().ifDirty(value -> writeData(buf, 13, DataWatcherRegistry.J, value), force);
        getWrapper().getRotationRight().ifDirty(value -> writeData(buf, 14, DataWatcherRegistry.J, value), force);
        getWrapper().getBillboard().ifDirty(value -> writeData(buf, 15, DataWatcherRegistry.a, (byte) value.ordinal()), force);
        getWrapper().getBrightness().ifDirty(value -> writeData(buf, 16, DataWatcherRegistry.b, value), force);
        getWrapper().getViewRange().ifDirty(value -> writeData(buf, 17, DataWatcherRegistry.d, value), force);
        getWrapper().getWidth().ifDirty(value -> writeData(buf, 20, DataWatcherRegistry.d, value), force);
        getWrapper().getHeight().ifDirty(value -> writeData(buf, 21, DataWatcherRegistry.d, value), force);
        getWrapper().getText().ifDirty(value -> {
            // The text is rendered for this viewer, so player-specific placeholders resolve
            // differently per recipient.
            String text = Text.toJson(value.apply(player));
            RegistryOps<JsonElement> ops = MinecraftServer.getServer().bg().a(JsonOps.INSTANCE);
            writeData(buf, 23, DataWatcherRegistry.f, (IChatBaseComponent) ComponentSerialization.a.parse(ops, JsonParser.parseString(text)).getOrThrow());
        }, force);
        getWrapper().getLineWidth().ifDirty(value -> {
            if (value != null)
                writeData(buf, 24, DataWatcherRegistry.b, value);
        }, force);
        getWrapper().getBackgroundColor().ifDirty(value -> writeData(buf, 25, DataWatcherRegistry.b, value.asARGB()), force);
        return new PacketPlayOutEntityMetadata(getEntityId(), buf);
    }
}
