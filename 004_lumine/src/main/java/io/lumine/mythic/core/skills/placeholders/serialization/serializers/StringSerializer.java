/*
 * Identity conversion for strings under the name string: serialize, format and deserialize all
 * return the input unchanged, so any text round-trips exactly, empty text included.
 */
package io.lumine.mythic.core.skills.placeholders.serialization.serializers;

import io.lumine.mythic.core.skills.placeholders.serialization.MythicPlaceholderClassSerializer;
import io.lumine.mythic.core.skills.placeholders.serialization.PlaceholderClassSerializer;

import org.jetbrains.annotations.NotNull;

@MythicPlaceholderClassSerializer(name = "string")
public class StringSerializer extends PlaceholderClassSerializer<String> {
    @Override
    @NotNull
    public String serialize(@NotNull String object) {
        return object;
    }

    @Override
    @NotNull
    public String deserialize(@NotNull String object) {
        return object;
    }
}
