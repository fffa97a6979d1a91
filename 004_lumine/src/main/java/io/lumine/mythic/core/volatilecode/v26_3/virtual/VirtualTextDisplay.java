/*
 * Shows a text display to clients through packets, with text that can differ for each viewer. Two
 * metadata builders share the same slot layout. One applies the wrapper's text function to a given
 * player, and the other applies it to null. VirtualEntity.getSpawnPackets calls the per-player
 * variant with force set, so each new viewer gets its own rendering. Both builders turn the text
 * into a chat component through JSON and the server's registries.
 */
package io.lumine.mythic.core.volatilecode.v26_3.virtual;

import com.google.common.collect.Lists;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.List;

import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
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
    public ClientboundAddEntityPacket createSpawnPacket() {
        return this.createSpawnPacket(EntityTypes.TEXT_DISPLAY);
    }

    /**
     * Builds the packet without a viewer. The text function is applied to null, so it must cope
     * with having no player. Like the per-player variant, it writes slot 17 and skips a null line
     * width.
     */
    @Override
    public ClientboundSetEntityDataPacket createDataPacket(boolean force) {
        // Returns null when nothing changed and no full packet is asked for. The dirty flag
        // belongs to the wrapper, not to each viewer, and is cleared here before the slots are
        // written.
        if (!this.getWrapper().isDirty() && !force) {
            return null;
        }
        this.getWrapper().clearDirty();

        List<SynchedEntityData.DataValue<?>> buf = Lists.newArrayList();
        // Forced packets also carry the two base entity entries, as in the other virtual entities.
        if (force) {
            this.writeData(buf, 0, EntityDataSerializers.BYTE, (byte) 0x20);
            this.writeData(buf, 1, EntityDataSerializers.INT, Integer.MAX_VALUE);
        }

        // Each property passes force to ifDirty. Entries land in buf in this order, keyed by slot
        // number.
        this.getWrapper().getInterpolationDelay().ifDirty(value -> writeData(buf, 8, EntityDataSerializers.INT, value), force);
        this.getWrapper().getInterpolationDuration().ifDirty(value -> writeData(buf, 9, EntityDataSerializers.INT, value), force);
        this.getWrapper().getTranslation().ifDirty(value -> writeData(buf, 11, EntityDataSerializers.VECTOR3, value), force);
        this.getWrapper().getScale().ifDirty(value -> writeData(buf, 12, EntityDataSerializers.VECTOR3, value), force);
        this.getWrapper().getRotationLeft().ifDirty(value -> writeData(buf, 13, EntityDataSerializers.QUATERNION, value), force);
        this.getWrapper().getRotationRight().ifDirty(value -> writeData(buf, 14, EntityDataSerializers.QUATERNION, value), force);
        // The billboard is sent as its enum ordinal, cast to a byte.
        this.getWrapper().getBillboard().ifDirty(value -> writeData(buf, 15, EntityDataSerializers.BYTE, (byte) value.ordinal()), force);
        this.getWrapper().getBrightness().ifDirty(value -> writeData(buf, 16, EntityDataSerializers.INT, value), force);
        this.getWrapper().getViewRange().ifDirty(value -> writeData(buf, 17, EntityDataSerializers.FLOAT, value), force);
        this.getWrapper().getWidth().ifDirty(value -> writeData(buf, 20, EntityDataSerializers.FLOAT, value), force);
        this.getWrapper().getHeight().ifDirty(value -> writeData(buf, 21, EntityDataSerializers.FLOAT, value), force);
        this.getWrapper().getText().ifDirty(value -> {
            // Text.toJson turns the function's result into a JSON string. Gson parses it and the
            // component codec decodes it with registry-aware ops. getOrThrow throws if the JSON is
            // not a valid component, so no packet is built.
            String text = Text.toJson(value.apply(null));

            // This needs a running server, because the ops come from the registry access of
            // MinecraftServer.getServer().
            RegistryOps<JsonElement> ops = MinecraftServer.getServer().registryAccess().createSerializationContext(JsonOps.INSTANCE);
            writeData(buf, 23, EntityDataSerializers.COMPONENT, ComponentSerialization.CODEC.parse(ops, JsonParser.parseString(text)).getOrThrow());
        }, force);

        this.getWrapper().getLineWidth().ifDirty(value -> {
            if (value != null) {
                writeData(buf, 24, EntityDataSerializers.INT, value);
            }
        }, force);
        // The background colour is packed into a single ARGB int.
        this.getWrapper().getBackgroundColor().ifDirty(value -> writeData(buf, 25, EntityDataSerializers.INT, value.asARGB()), force);

        return new ClientboundSetEntityDataPacket(this.getEntityId(), buf);
    }

    @Override
    public ClientboundSetEntityDataPacket createDataPacket(AbstractPlayer player, boolean force) {
        // The dirty check and clearDirty act on the shared wrapper, so changes are not tracked per
        // player.
        if (!this.getWrapper().isDirty() && !force) {
            return null;
        }
        this.getWrapper().clearDirty();

        List<SynchedEntityData.DataValue<?>> buf = Lists.newArrayList();
        if (force) {
            this.writeData(buf, 0, EntityDataSerializers.BYTE, (byte) 0x20);
            this.writeData(buf, 1, EntityDataSerializers.INT, Integer.MAX_VALUE);
        }

        this.getWrapper().getInterpolationDelay().ifDirty(value -> writeData(buf, 8, EntityDataSerializers.INT, value), force);
        this.getWrapper().getInterpolationDuration().ifDirty(value -> writeData(buf, 9, EntityDataSerializers.INT, value), force);
        this.getWrapper().getTranslation().ifDirty(value -> writeData(buf, 11, EntityDataSerializers.VECTOR3, value), force);
        this.getWrapper().getScale().ifDirty(value -> writeData(buf, 12, EntityDataSerializers.VECTOR3, value), force);
        this.getWrapper().getRotationLeft().ifDirty(value -> writeData(buf, 13, EntityDataSerializers.QUATERNION, value), force);
        this.getWrapper().getRotationRight().ifDirty(value -> writeData(buf, 14, EntityDataSerializers.QUATERNION, value), force);
        this.getWrapper().getBillboard().ifDirty(value -> writeData(buf, 15, EntityDataSerializers.BYTE, (byte) value.ordinal()), force);
        this.getWrapper().getBrightness().ifDirty(value -> writeData(buf, 16, EntityDataSerializers.INT, value), force);
        this.getWrapper().getViewRange().ifDirty(value -> writeData(buf, 17, EntityDataSerializers.FLOAT, value), force);
        this.getWrapper().getWidth().ifDirty(value -> writeData(buf, 20, EntityDataSerializers.FLOAT, value), force);
        this.getWrapper().getHeight().ifDirty(value -> writeData(buf, 21, EntityDataSerializers.FLOAT, value), force);
        this.getWrapper().getText().ifDirty(value -> {
            // Here the text function receives the viewer, so the text is built for that player
            // before conversion.
            String text = Text.toJson(value.apply(player));

            RegistryOps<JsonElement> ops = MinecraftServer.getServer().registryAccess().createSerializationContext(JsonOps.INSTANCE);
            writeData(buf, 23, EntityDataSerializers.COMPONENT, ComponentSerialization.CODEC.parse(ops, JsonParser.parseString(text)).getOrThrow());
        }, force);

        this.getWrapper().getLineWidth().ifDirty(value -> {
            if (value != null) {
                // A null line width writes no slot 24 entry, even in a forced packet.
                writeData(buf, 24, EntityDataSerializers.INT, value);
            }
        }, force);
        // Slot 25 receives the colour as one ARGB int; opaque black, for example, is 0xFF000000.
        this.getWrapper().getBackgroundColor().ifDirty(value -> writeData(buf, 25, EntityDataSerializers.INT, value.asARGB()), force);

        return new ClientboundSetEntityDataPacket(this.getEntityId(), buf);
    }
}
