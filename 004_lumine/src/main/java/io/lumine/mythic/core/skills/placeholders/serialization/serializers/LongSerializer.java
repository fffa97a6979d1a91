/*
 * Converts longs to and from text under the name long through Long.toString and Long.valueOf.
 */
package io.lumine.mythic.core.skills.placeholders.serialization.serializers;

import io.lumine.mythic.core.skills.placeholders.serialization.MythicPlaceholderClassSerializer;
import io.lumine.mythic.core.skills.placeholders.serialization.PlaceholderClassSerializer;

import org.jetbrains.annotations.NotNull;

@MythicPlaceholderClassSerializer(name = "long")
public class LongSerializer extends PlaceholderClassSerializer<Long> {
    @Override
    @NotNull
    public String serialize(@NotNull Long object) {
        return Long.toString(object);
    }

    @Override
    @NotNull
    public Long deserialize(@NotNull String object) {
        // Malformed text, a decimal such as "1.5", or a value beyond the long range throws
        // NumberFormatException.
        return Long.valueOf(object); // Bypass Polymorphic Placeholder
    }
}
