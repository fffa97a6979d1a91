/*
 * Converts integers to and from text under the name integer through Integer.toString and
 * Integer.valueOf.
 */
package io.lumine.mythic.core.skills.placeholders.serialization.serializers;

import io.lumine.mythic.core.skills.placeholders.serialization.MythicPlaceholderClassSerializer;
import io.lumine.mythic.core.skills.placeholders.serialization.PlaceholderClassSerializer;

import org.jetbrains.annotations.NotNull;

@MythicPlaceholderClassSerializer(name = "integer")
public class IntegerSerializer extends PlaceholderClassSerializer<Integer> {
    @Override
    @NotNull
    public String serialize(@NotNull Integer object) {
        return Integer.toString(object);
    }

    @Override
    @NotNull
    public Integer deserialize(@NotNull String object) {
        // Malformed or out-of-range text, such as "3.5" or "2147483648", throws
        // NumberFormatException.
        return Integer.valueOf(object); // Bypass Polymorphic Placeholder
    }
}
