/*
 * Converts instants to and from text under the name time by passing both directions to
 * TimeVariable; format is not overridden, so display text equals the serialized form.
 */
package io.lumine.mythic.core.skills.placeholders.serialization.serializers;

import io.lumine.mythic.core.skills.placeholders.serialization.MythicPlaceholderClassSerializer;
import io.lumine.mythic.core.skills.placeholders.serialization.PlaceholderClassSerializer;
import io.lumine.mythic.core.skills.variables.types.TimeVariable;

import java.time.Instant;

import org.jetbrains.annotations.NotNull;

@MythicPlaceholderClassSerializer(name = "time")
public class TimeSerializer extends PlaceholderClassSerializer<Instant> {

    @Override
    @NotNull
    public String serialize(@NotNull Instant object) {
        // Any change to TimeVariable's text form changes how stored values written here are read
        // back.
        return TimeVariable.toString(object);
    }

    @Override
    @NotNull
    public Instant deserialize(@NotNull String object) {
        return TimeVariable.fromString(object);
    }
}
