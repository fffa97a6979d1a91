package io.lumine.mythic.core.constants;

/**
 * Utility class for storing constants used as keys in variable metadata.
 */
public final class VariableKeys {
    /**
     * The key used when a variable has a 'default' value in its metadata.
     */
    public static final String METADATA_DEFAULT_KEY = "default";

    /**
     * Key used for indicating that not enough keys are present in a variable's metadata.
     */
    public static final String NOT_ENOUGH_KEYS_IN_VARIABLE_METADATA = "NOT_ENOUGH_KEYS_IN_VARIABLE_METADATA";

    /**
     * Key used for indicating that metadata could not be matched to a variable.
     */
    public static final String NO_MATCHING_METADATA = "NO_MATCHING_METADATA";

    /**
     * Default value for undefined variables.
     */
    public static final String UNDEFINED_VALUE = "UNDEFINED";

    /**
     * The constructor throws even when reached through reflection, so the class holds only
     * constants.
     */
    private VariableKeys() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
