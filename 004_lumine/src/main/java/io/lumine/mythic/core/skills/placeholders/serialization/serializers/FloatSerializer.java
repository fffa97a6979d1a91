/*
 * Converts floats to and from text under the name float through Float.toString and Float.valueOf.
 */
package io.lumine.mythic.core.skills.placeholders.serialization.serializers;

import io.lumine.mythic.core.skills.placeholders.serialization.MythicPlaceholderClassSerializer;
import io.lumine.mythic.core.skills.placeholders.serialization.PlaceholderClassSerializer;

import org.jetbrains.annotations.NotNull;

@MythicPlaceholderClassSerializer(name = "float")
public class FloatSerializer extends PlaceholderClassSerializer<Float> {
    @Override
    @NotNull
    public String serialize(@NotNull Float object) {
        return Float.toString(object);
    }

    @Override
    @NotNull
    public Float deserialize(@NotNull String object) {
        // Malformed text throws NumberFormatException, while a value beyond float range such as
        // "1e40" parses to infinity instead of failing.
        return Float.valueOf(object); // Bypass Polymorphic Placeholder
    }
}
