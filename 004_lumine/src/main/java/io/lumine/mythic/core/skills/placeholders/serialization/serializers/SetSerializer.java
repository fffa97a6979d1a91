/*
 * Converts string sets to and from text under the name set. Writing and display reuse ListVariable
 * helpers while reading goes through SetVariable, so the text layout must agree between the two.
 */
package io.lumine.mythic.core.skills.placeholders.serialization.serializers;

import io.lumine.mythic.core.skills.placeholders.serialization.MythicPlaceholderClassSerializer;
import io.lumine.mythic.core.skills.placeholders.serialization.PlaceholderClassSerializer;
import io.lumine.mythic.core.skills.variables.types.ListVariable;
import io.lumine.mythic.core.skills.variables.types.SetVariable;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

@MythicPlaceholderClassSerializer(name = "set")
public class SetSerializer extends PlaceholderClassSerializer<Set<String>> {
    @Override
    @NotNull
    public String serialize(@NotNull Set<String> object) {
        return ListVariable.toString(object);
    }

    @Override
    @NotNull
    public String format(@NotNull Set<String> object) {
        // Display text comes from a different helper than serialize, so it need not be readable by
        // deserialize.
        return ListVariable.formatted(object);
    }


    @Override
    @NotNull
    public Set<String> deserialize(@NotNull String object) {
        return SetVariable.fromString(object);
    }
}
