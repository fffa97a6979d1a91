package io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes;

/**
 * Typing for placeholders that produce Integer values.
 */
public interface IntegerPlaceholder extends GenericPlaceholderTyping<Integer>  {
    /**
     * Converts the parsedPlaceholder to a string if this method is called
     *
     * @param parsedPlaceholder the type to be converted
     * @return the result
     */
    @Override
    default String convertType(Integer parsedPlaceholder) {
        // Unboxing a null value throws NullPointerException, so callers must not pass null.
        return Integer.toString(parsedPlaceholder);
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
    default Class<Integer> getParsedValueClass() {
        return Integer.class;
    }
}
