/*
 * Shows a text display entity to clients through packets alone, built from a PacketTextDisplay
 * wrapper. The two createDataPacket variants write the same indices in the same order. They differ
 * only in whether the text function gets null or the viewing player. Each returns null when the
 * wrapper is not dirty and force is false; otherwise it clears the flag and passes force to each
 * field's ifDirty check. The text is rendered to JSON and parsed back into a chat component with
 * the server's registry-aware JSON ops.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.virtual;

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
        return this.createSpawnPacket(EntityTypes.bx);
    }

    /**
     * Player-less variant. Text is resolved with a null player.
     */
    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // Both variants read and clear the same wrapper flag. If the per-viewer variant runs for
        // one player and then another without force, the second call gets null.
        if (!getWrapper().isDirty() && !force) return null;
        getWrapper().clearDirty();

        List<DataWatcher.c<?>> buf = Lists.newArrayList();
        if (force) {
            writeData(buf, 0, DataWatcherRegistry.a, (byte) 0x20);
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
        }
        // Each lambda appends to buf when it runs, so the entry order in the packet follows the
        // order of these calls.
        getWrapper().getInterpolationDelay().ifDirty((value) -> writeData(buf, 8, DataWatcherRegistry.b, value), force);
        getWrapper().getInterpolationDuration().ifDirty((value) -> writeData(buf, 9, DataWatcherRegistry.b, value), force);
        getWrapper().getTranslation().ifDirty((vector3f) -> writeData(buf, 11, DataWatcherRegistry.H, vector3f), force);
        getWrapper().getScale().ifDirty((vector3f) -> writeData(buf, 12, DataWatcherRegistry.H, vector3f), force);
        getWrapper().getRotationLeft().ifDirty((value) -> writeData(buf, 13, DataWatcherRegistry.I, value), force);
        getWrapper().getRotationRight().ifDirty((value) -> writeData(buf, 14, DataWatcherRegistry.I, value), force);
        // The billboard is sent as its enum ordinal cast to a byte, so the third constant sends 2,
        // and reordering the enum changes what is sent.
        getWrapper().getBillboard().ifDirty((value) -> writeData(buf, 15, DataWatcherRegistry.a, (byte) value.ordinal()), force);
        getWrapper().getBrightness().ifDirty((value) -> writeData(buf, 16, DataWatcherRegistry.b, value), force);
        getWrapper().getViewRange().ifDirty((value) -> writeData(buf, 17, DataWatcherRegistry.d, value), force);
        getWrapper().getWidth().ifDirty((value) -> writeData(buf, 20, DataWatcherRegistry.d, value), force);
        getWrapper().getHeight().ifDirty((value) -> writeData(buf, 21, DataWatcherRegistry.d, value), force);
        getWrapper().getText().ifDirty((value) -> {
            // The text function is applied to null here, so it must accept a null player.
            final String text = Text.toJson(value.apply(null));
            // The ops are fetched from the running server on every text write, so this needs a
            // live MinecraftServer instance.
            RegistryOps<JsonElement> dynamicops = MinecraftServer.getServer().ba().a(JsonOps.INSTANCE);
            // getOrThrow makes a parse failure throw out of this method instead of skipping the
            // entry.
            writeData(buf, 23, DataWatcherRegistry.f, (IChatBaseComponent) ComponentSerialization.a.parse(dynamicops, JsonParser.parseString(text)).getOrThrow());
        }, force);
        getWrapper().getLineWidth().ifDirty((value) -> {
            // A null line width adds nothing at index 24, even when the packet is forced.
            if (value != null) {
                writeData(buf, 24, DataWatcherRegistry.b, value);
            }
        }, force);
        // The colour is written as the int returned by asARGB.
        getWrapper().getBackgroundColor().ifDirty((value) -> writeData(buf, 25, DataWatcherRegistry.b, value.asARGB()), force);

        return new PacketPlayOutEntityMetadata(this.getEntityId(), buf);
    }

    /**
     * Per-viewer variant. Text is resolved for the given player.
     */
    @Override
    public PacketPlayOutEntityMetadata createDataPacket(AbstractPlayer player, boolean force) {
        if (!getWrapper().isDirty() && !force) return null;
        getWrapper().clearDirty();

        List<DataWatcher.c<?>> buf = Lists.newArrayList();
        if (force) {
            writeData(buf, 0, DataWatcherRegistry.a, (byte) 0x20);
            writeData(buf, 1, DataWatcherRegistry.b, Integer.MAX_VALUE);
        }
        getWrapper().getInterpolationDelay().ifDirty((value) -> writeData(buf, 8, DataWatcherRegistry.b, value), force);
        getWrapper().getInterpolationDuration().ifDirty((value) -> writeData(buf, 9, DataWatcherRegistry.b, value), force);
        getWrapper().getTranslation().ifDirty((vector3f) -> writeData(buf, 11, DataWatcherRegistry.H, vector3f), force);
        getWrapper().getScale().ifDirty((vector3f) -> writeData(buf, 12, DataWatcherRegistry.H, vector3f), force);
        getWrapper().getRotationLeft().ifDirty((value) -> writeData(buf, 13, DataWatcherRegistry.I, value), force);
        getWrapper().getRotationRight().ifDirty((value) -> writeData(buf, 14, DataWatcherRegistry.I, value), force);
        getWrapper().getBillboard().ifDirty((value) -> writeData(buf, 15, DataWatcherRegistry.a, (byte) value.ordinal()), force);
        getWrapper().getBrightness().ifDirty((value) -> writeData(buf, 16, DataWatcherRegistry.b, value), force);
        getWrapper().getViewRange().ifDirty((value) -> writeData(buf, 17, DataWatcherRegistry.d, value), force);
        getWrapper().getWidth().ifDirty((value) -> writeData(buf, 20, DataWatcherRegistry.d, value), force);
        getWrapper().getHeight().ifDirty((value) -> writeData(buf, 21, DataWatcherRegistry.d, value), force);
        getWrapper().getText().ifDirty((value) -> {
            // The text function gets the viewing player here, so each viewer can receive different
            // text for the same entity.
            final String text = Text.toJson(value.apply(player));
            RegistryOps<JsonElement> dynamicops = MinecraftServer.getServer().ba().a(JsonOps.INSTANCE);
            writeData(buf, 23, DataWatcherRegistry.f, (IChatBaseComponent) ComponentSerialization.a.parse(dynamicops, JsonParser.parseString(text)).getOrThrow());
        }, force);
        getWrapper().getLineWidth().ifDirty((value) -> {
            if (value != null) {
                writeData(buf, 24, DataWatcherRegistry.b, value);
            }
        }, force);
        getWrapper().getBackgroundColor().ifDirty((value) -> writeData(buf, 25, DataWatcherRegistry.b, value.asARGB()), force);

        return new PacketPlayOutEntityMetadata(this.getEntityId(), buf);
    }
}
