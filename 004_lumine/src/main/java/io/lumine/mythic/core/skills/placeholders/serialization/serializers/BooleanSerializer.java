/*
 * Converts booleans to and from text under the name boolean; output is the plain text true or
 * false.
 */
package io.lumine.mythic.core.skills.placeholders.serialization.serializers;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.serialization.MythicPlaceholderClassSerializer;
import io.lumine.mythic.core.skills.placeholders.serialization.PlaceholderClassSerializer;

import org.jetbrains.annotations.NotNull;

@MythicPlaceholderClassSerializer(name = "boolean")
public class BooleanSerializer extends PlaceholderClassSerializer<Boolean> {
    @Override
    @NotNull
    public String serialize(@NotNull Boolean object) {
        return Boolean.toString(object);
    }

    @Override
    @NotNull
    public Boolean deserialize(@NotNull String object) {
        // Unlike the numeric serializers, reading goes through PolymorphicPlaceholder with an
        // empty placeholder context, so that class interprets the text rather than
        // Boolean.parseBoolean.
        return PolymorphicPlaceholder.of(object).getBoolean(PlaceholderContext.of());
    }
}
