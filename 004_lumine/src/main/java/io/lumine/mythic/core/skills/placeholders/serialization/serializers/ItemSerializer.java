/*
 * Converts item stacks to and from text under the name item by passing both directions to the
 * ItemVariable utilities, so the text form is whatever those helpers write and read.
 */
package io.lumine.mythic.core.skills.placeholders.serialization.serializers;

import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.core.skills.placeholders.serialization.MythicPlaceholderClassSerializer;
import io.lumine.mythic.core.skills.placeholders.serialization.PlaceholderClassSerializer;
import io.lumine.mythic.core.skills.variables.types.ItemVariable;

import org.jetbrains.annotations.NotNull;

@MythicPlaceholderClassSerializer(name = "item")
public class ItemSerializer extends PlaceholderClassSerializer<BukkitItemStack> {
    @Override
    @NotNull
    public String serialize(@NotNull BukkitItemStack object) {
        // format is not overridden, so the display text equals this serialized text.
        return ItemVariable.Utils.serializeToString(object);
    }

    @Override
    @NotNull
    public BukkitItemStack deserialize(@NotNull String object) {
        return ItemVariable.Utils.deserializeFromString(object);
    }
}
