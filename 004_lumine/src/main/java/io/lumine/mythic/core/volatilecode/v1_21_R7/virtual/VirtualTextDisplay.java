/*
 * Builds spawn and metadata packets for a packet-only text display entity, taking each value from
 * a PacketTextDisplay wrapper whose properties track their own dirty state. Both createDataPacket
 * variants write the same index list. The one without a player resolves the text with a null
 * player, so every viewer gets the same text. The other resolves it for the given viewer. Both
 * read and clear the same wrapper dirty flag, so with force false only the first call after a
 * change returns a packet.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.virtual;

import com.google.common.collect.Lists;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.List;

import net.minecraft.network.chat.ComponentSerialization;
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

    /**
     * The cast is valid because the constructor only accepts a PacketTextDisplay.
     */
    @Override
    public PacketTextDisplay<VirtualTextDisplay> getWrapper() {
        return (PacketTextDisplay<VirtualTextDisplay>) super.getWrapper();
    }

    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {
        return createSpawnPacket(EntityTypes.bD);
    }

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // Returns null when nothing changed and the call is not forced.
        if (!getWrapper().isDirty() && !force) {
            return null;
        }
        // Clearing this shared flag here means a later unforced call on either variant returns
        // null until something changes again.
        getWrapper().clearDirty();
        List<DataWatcher.c<?>> buf = Lists.newArrayList();
        // A forced packet carries the full state, starting with the base entity entries before the
        // display-specific ones.
        if (force) {
            writeData(buf, 0, DataWatcherRegistry.a, (byte) 32); // onFlags
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE); // noAirToken
        }

        // Each ifDirty writes its entry when that property changed or force is true, so a forced
        // packet contains every property. Indices run from 8 to 25 and skip those this code never
        // writes.
        getWrapper().getInterpolationDelay().ifDirty(value -> {
            writeData(buf, 8, DataWatcherRegistry.b, value);
        }, force);

        getWrapper().getInterpolationDuration().ifDirty(value -> {
            writeData(buf, 9, DataWatcherRegistry.b, value);
        }, force);

        getWrapper().getTranslation().ifDirty(vector3f -> writeData(buf, 11, DataWatcherRegistry.J, vector3f), force);
        getWrapper().getScale().ifDirty(vector3f -> writeData(buf, 12, DataWatcherRegistry.J, vector3f), force);
        getWrapper().getRotationLeft().ifDirty(value -> writeData(buf, 13, DataWatcherRegistry.K, value), force);
        getWrapper().getRotationRight().ifDirty(value -> writeData(buf, 14, DataWatcherRegistry.K, value), force);

        getWrapper().getBillboard().ifDirty(value -> {
            // The billboard mode is sent as its enum ordinal in a byte, so reordering that enum's
            // constants changes what clients receive.
            writeData(buf, 15, DataWatcherRegistry.a, (byte) value.ordinal());
        }, force);

        getWrapper().getBrightness().ifDirty(value -> {
            writeData(buf, 16, DataWatcherRegistry.b, value);
        }, force);

        getWrapper().getViewRange().ifDirty(value -> {
            writeData(buf, 17, DataWatcherRegistry.d, value);
        }, force);

        getWrapper().getWidth().ifDirty(value -> {
            writeData(buf, 20, DataWatcherRegistry.d, value);
        }, force);

        getWrapper().getHeight().ifDirty(value -> {
            writeData(buf, 21, DataWatcherRegistry.d, value);
        }, force);

        getWrapper().getText().ifDirty(value -> {
            // The text function gets a null player and is rendered to JSON. The JSON is then
            // decoded through the component codec with registry-aware ops. getOrThrow throws on a
            // decode failure, which aborts the whole packet after the dirty flag was already
            // cleared.
            String text = Text.toJson(value.apply(null));
            RegistryOps<JsonElement> ops = MinecraftServer.getServer().bc().a(JsonOps.INSTANCE);
            writeData(buf, 23, DataWatcherRegistry.f,
                    ComponentSerialization.a.parse(ops, JsonParser.parseString(text)).getOrThrow()
            );
        }, force);

        getWrapper().getLineWidth().ifDirty(value -> {
            // A null line width writes nothing at index 24, even on a forced packet.
            if (value != null) {
                writeData(buf, 24, DataWatcherRegistry.b, value);
            }
        }, force);

        // The background color is sent as a packed ARGB int.
        getWrapper().getBackgroundColor().ifDirty(value ->
                writeData(buf, 25, DataWatcherRegistry.b, value.asARGB()), force);

        return new PacketPlayOutEntityMetadata(getEntityId(), buf);
    }

    /**
     * Per-viewer variant that differs from the other only in how the text is resolved.
     */
    @Override
    public PacketPlayOutEntityMetadata createDataPacket(AbstractPlayer player, boolean force) {
        if (!getWrapper().isDirty() && !force) {
            return null;
        }
        getWrapper().clearDirty();
        List<DataWatcher.c<?>> buf = Lists.newArrayList();
        if (force) {
            writeData(buf, 0, DataWatcherRegistry.a, (byte) 32); // onFlags
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE); // noAirToken
        }

        getWrapper().getInterpolationDelay().ifDirty(value -> {
            writeData(buf, 8, DataWatcherRegistry.b, value);
        }, force);

        getWrapper().getInterpolationDuration().ifDirty(value -> {
            writeData(buf, 9, DataWatcherRegistry.b, value);
        }, force);

        getWrapper().getTranslation().ifDirty(vector3f -> writeData(buf, 11, DataWatcherRegistry.J, vector3f), force);
        getWrapper().getScale().ifDirty(vector3f -> writeData(buf, 12, DataWatcherRegistry.J, vector3f), force);
        getWrapper().getRotationLeft().ifDirty(value -> writeData(buf, 13, DataWatcherRegistry.K, value), force);
        getWrapper().getRotationRight().ifDirty(value -> writeData(buf, 14, DataWatcherRegistry.K, value), force);

        getWrapper().getBillboard().ifDirty(value -> {
            writeData(buf, 15, DataWatcherRegistry.a, (byte) value.ordinal());
        }, force);

        getWrapper().getBrightness().ifDirty(value -> {
            writeData(buf, 16, DataWatcherRegistry.b, value);
        }, force);

        getWrapper().getViewRange().ifDirty(value -> {
            writeData(buf, 17, DataWatcherRegistry.d, value);
        }, force);

        getWrapper().getWidth().ifDirty(value -> {
            writeData(buf, 20, DataWatcherRegistry.d, value);
        }, force);

        getWrapper().getHeight().ifDirty(value -> {
            writeData(buf, 21, DataWatcherRegistry.d, value);
        }, force);

        getWrapper().getText().ifDirty(value -> {
            // The text function gets this viewer, so placeholders can render differently for each
            // player.
            String text = Text.toJson(value.apply(player));
            RegistryOps<JsonElement> ops = MinecraftServer.getServer().bc().a(JsonOps.INSTANCE);
            writeData(buf, 23, DataWatcherRegistry.f,
                    ComponentSerialization.a.parse(ops, JsonParser.parseString(text)).getOrThrow()
            );
        }, force);

        getWrapper().getLineWidth().ifDirty(value -> {
            if (value != null) {
                writeData(buf, 24, DataWatcherRegistry.b, value);
            }
        }, force);

        getWrapper().getBackgroundColor().ifDirty(value ->
                writeData(buf, 25, DataWatcherRegistry.b, value.asARGB()), force);

        return new PacketPlayOutEntityMetadata(getEntityId(), buf);
    }
}
