package io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes;

/**
 * Typing for placeholders that produce Double values.
 */
public interface DoublePlaceholder extends GenericPlaceholderTyping<Double> {
    /**
     * Gets the class of the parsed value
     * <p>
     * Can return <code>null</code> if this placeholder does not have a single
     * class to be parsed as.
     *
     * @return the class of the parsed value
     */
    @Override
    default Class<Double> getParsedValueClass() {
        return Double.class;
    }

    /**
     * Converts the parsedPlaceholder to a string if this method is called
     *
     * @param parsedPlaceholder the type to be converted
     * @return the result
     */
    @Override
    default String convertType(Double parsedPlaceholder) {
        // A null value stays null rather than becoming "null".
        if (parsedPlaceholder == null) return null;
        return parsedPlaceholder.toString();
    }
}
