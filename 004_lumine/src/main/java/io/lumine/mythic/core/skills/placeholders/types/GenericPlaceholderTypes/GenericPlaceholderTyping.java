package io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes;

/**
 * Describes the type a placeholder is parsed to and how it is turned into a string
 *
 * @param <T> The return type of a parsed placeholder
 */
public interface GenericPlaceholderTyping<T> {

    /**
     * Converts the parsedPlaceholder to a string if this method is called
     *
     * @param parsedPlaceholder the type to be converted
     * @return the result
     */
    String convertType(T parsedPlaceholder);

    /**
     * Gets the class of the parsed value
     * <p>
     * Can return <code>null</code> if this placeholder does not have a single
     * class to be parsed as.
     *
     * @return the class of the parsed value
     */
    Class<T> getParsedValueClass();
}
