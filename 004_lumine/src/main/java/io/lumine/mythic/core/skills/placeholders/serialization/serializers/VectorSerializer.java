/*
 * Converts vectors to and from text under the name vector through VectorVariable, with a separate
 * display form. A static toVector parser never throws and falls back to the zero vector on bad
 * input.
 */
package io.lumine.mythic.core.skills.placeholders.serialization.serializers;

import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.core.skills.placeholders.serialization.MythicPlaceholderClassSerializer;
import io.lumine.mythic.core.skills.placeholders.serialization.PlaceholderClassSerializer;
import io.lumine.mythic.core.skills.variables.types.VectorVariable;

import org.jetbrains.annotations.NotNull;

@MythicPlaceholderClassSerializer(name = "vector")
public class VectorSerializer extends PlaceholderClassSerializer<AbstractVector> {

    @Override
    @NotNull
    public String serialize(@NotNull AbstractVector object) {
        return VectorVariable.toString(object);
    }

    @Override
    @NotNull
    public String format(@NotNull AbstractVector object) {
        return VectorVariable.formatted(object);
    }


    @Override
    @NotNull
    public AbstractVector deserialize(@NotNull String object) {
        return VectorVariable.fromString(object);
    }

    public static AbstractVector toVector(String rawData) {
        // Null, empty or blank input returns (0, 0, 0).
        if (rawData == null || rawData.trim().isEmpty()) {
            return new AbstractVector(0, 0, 0);
        }

        String[] split = rawData.trim().split(",");

        // Exactly three comma-separated parts are required, so "1,2" or "1,2,3,4" gives the zero
        // vector.
        if (split.length != 3) {
            return new AbstractVector(0, 0, 0);
        }

        try {
            // Each part is trimmed, so "1, 2.5 ,-3" parses to (1, 2.5, -3), while any part that
            // does not parse, as in "1,x,3", gives the zero vector.
            double x = Double.parseDouble(split[0].trim());
            double y = Double.parseDouble(split[1].trim());
            double z = Double.parseDouble(split[2].trim());

            return new AbstractVector(x, y, z);
        } catch (NumberFormatException e) {
            return new AbstractVector(0, 0, 0);
        }
    }

}
