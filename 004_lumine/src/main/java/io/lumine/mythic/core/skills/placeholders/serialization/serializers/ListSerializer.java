/*
 * Converts string lists to and from comma-joined text under the name list, with a comma-and-space
 * separator for display.
 */
package io.lumine.mythic.core.skills.placeholders.serialization.serializers;

import io.lumine.mythic.core.skills.placeholders.serialization.MythicPlaceholderClassSerializer;
import io.lumine.mythic.core.skills.placeholders.serialization.PlaceholderClassSerializer;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@MythicPlaceholderClassSerializer(name = "list")
public class ListSerializer extends PlaceholderClassSerializer<List<String>> {
    @Override
    @NotNull
    public String serialize(@NotNull List<String> object) {
        return String.join(",", object);
    }

    @Override
    @NotNull
    public String format(@NotNull List<String> object) {
        return String.join(", ", object);
    }

    @Override
    @NotNull
    public List<String> deserialize(@NotNull String object) {
        // split drops trailing empty entries and the result is fixed-size: "a,b," gives [a, b], an
        // element that contained a comma comes back as two, and formatted text "a, b" reads back
        // as "a" and " b".
        return Arrays.asList(object.split(",")); // Split
    }
}
