package io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes;

import io.lumine.mythic.core.skills.placeholders.serialization.PlaceholderClassSerializationRegistry;

import java.util.List;

/**
 * Raw List typing, since a Class object cannot carry the element type.
 */
public interface ListPlaceholder extends GenericPlaceholderTyping<List> {
    /**
     * Converts the parsedPlaceholder to a string if this method is called
     *
     * @param parsedPlaceholder the type to be converted
     * @return the result
     */
    @Override
    default String convertType(List parsedPlaceholder) {
        // Formatting goes through the serialization registry entry for List.
        return PlaceholderClassSerializationRegistry.format(List.class, parsedPlaceholder);
    }

    /**
     * Gets the class of the parsed value
     * <p>
     * Can return <code>null</code> if this placeholder does not have a single
     * class to be parsed as.
     *
     * @return the class of the parsed value
     */
    @Override
    default Class<List> getParsedValueClass() {
        return List.class;
    }
}
