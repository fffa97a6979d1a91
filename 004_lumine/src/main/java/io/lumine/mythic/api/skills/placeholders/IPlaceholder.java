package io.lumine.mythic.api.skills.placeholders;

/**
 * A config value that may hold placeholders and is resolved when it is read.
 */
public interface IPlaceholder {

    /**
     * Whether the value is the same in every context (it holds no placeholders).
     */
    default boolean isStatic() {
        return false;
    }

    /**
     * Whether a value was given at all: an empty value counts as absent.
     */
    default boolean isPresent() {
        String value = this.serialize();
        return value != null && !value.isEmpty();
    }

    /**
     * The value as written in the config.
     */
    default String serialize() {
        return this.toString();
    }
}
