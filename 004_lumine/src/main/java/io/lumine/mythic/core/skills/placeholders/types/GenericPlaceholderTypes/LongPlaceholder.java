package io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes;

/**
 * Typing for placeholders that produce Long values.
 */
public interface LongPlaceholder extends GenericPlaceholderTyping<Long> {
    /**
     * Converts the parsedPlaceholder to a string if this method is called with the plain format
     * Should be able to handle null or other illegal values. Some placeholders may need to treat them differently than others.
     *
     * @param parsedPlaceholder the type to be converted
     * @return the result
     */
    @Override
    default String convertType(Long parsedPlaceholder) {
        // String.valueOf gives "null" for a null value instead of throwing.
        return String.valueOf(parsedPlaceholder);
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
    default Class<Long> getParsedValueClass() {
        return Long.class;
    }
}
