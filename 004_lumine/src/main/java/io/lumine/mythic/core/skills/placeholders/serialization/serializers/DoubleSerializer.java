/*
 * Converts doubles to and from text under the name double using Double.toString and
 * Double.valueOf.
 */
package io.lumine.mythic.core.skills.placeholders.serialization.serializers;

import io.lumine.mythic.core.skills.placeholders.serialization.MythicPlaceholderClassSerializer;
import io.lumine.mythic.core.skills.placeholders.serialization.PlaceholderClassSerializer;

import org.jetbrains.annotations.NotNull;

@MythicPlaceholderClassSerializer(name = "double")
public class DoubleSerializer extends PlaceholderClassSerializer<Double> {
    @Override
    @NotNull
    public String serialize(@NotNull Double object) {
        return Double.toString(object);
    }

    @Override
    @NotNull
    public Double deserialize(@NotNull String object) {
        // Text that is not a valid double, such as "abc", throws NumberFormatException, which is
        // not caught here.
        return Double.valueOf(object); // Bypass Polymorphic Placeholder
    }
}
