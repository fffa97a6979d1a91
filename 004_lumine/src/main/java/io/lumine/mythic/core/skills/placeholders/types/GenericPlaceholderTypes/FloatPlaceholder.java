package io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes;

/**
 * Typing for placeholders that produce Float values.
 */
public interface FloatPlaceholder extends GenericPlaceholderTyping<Float> {
    /**
     * Gets the class of the parsed value
     * <p>
     * Can return <code>null</code> if this placeholder does not have a single
     * class to be parsed as.
     *
     * @return the class of the parsed value
     */
    @Override
    default Class<Float> getParsedValueClass() {
        return Float.class;
    }

    /**
     * Converts the parsedPlaceholder to a string if this method is called
     *
     * @param parsedPlaceholder the type to be converted
     * @return the result
     */
    @Override
    default String convertType(Float parsedPlaceholder) {
        // A null value stays null rather than becoming "null".
        if (parsedPlaceholder == null) return null;
        return parsedPlaceholder.toString();
    }
}
