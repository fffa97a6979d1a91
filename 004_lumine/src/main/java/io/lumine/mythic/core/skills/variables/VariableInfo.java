/*
 * Describes one variable type for the registry: its Variable class, type key, name, value class
 * and default, plus the functions that build, parse and print its values. Instances are made
 * through the fluent Builder, whose build checks the identifying fields and fills gaps.
 */
package io.lumine.mythic.core.skills.variables;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;

import java.util.function.BiFunction;

import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Used to describe a variable type for use with the registry.
 */
public record VariableInfo<T>(Class<? extends Variable> clazz, VariableType type, String typeName,
                              Class<T> valueClass, PolymorphicPlaceholder defaultValue, BiFunction<Object, Long, ? extends Variable> objectConstructor,
                              VariableUtils.VariablePolymorphicFactory<? extends Variable> polymorphicConstructor,
                              VariableUtils.VariableToStringFactory<T> toStringFunction, VariableUtils.VariableFromStringFactory<T> fromStringFunction,
                              VariableUtils.VariableToStringFactory<T> formattedFunction) {

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    /**
     * With fluent accessors, each Lombok setter is named after its field, as in type(...), and
     * returns the builder for chaining.
     */
    @Accessors(fluent = true)
    public static class Builder<T> {
        @Setter
        private Class<? extends Variable> clazz;
        @Setter
        private VariableType type;
        @Setter
        private String typeName;
        @Setter
        private Class<T> valueClass;
        @Setter
        PolymorphicPlaceholder defaultValue;
        /**
         * This may be null. Variable.ofType then returns null for this type instead of creating a
         * variable.
         */
        @Setter
        private BiFunction<Object, Long, ? extends Variable> objectConstructor;
        @Setter
        private VariableUtils.VariablePolymorphicFactory<? extends Variable> polymorphicConstructor;
        @Setter
        private VariableUtils.VariableToStringFactory<T> toStringFunction;
        @Setter
        private VariableUtils.VariableFromStringFactory<T> fromStringFunction;
        @Setter
        private VariableUtils.VariableToStringFactory<T> formattedFunction;

        public VariableInfo<T> build() {
            // Only clazz, type and a non-empty typeName are required. Every other field may stay
            // null.
            if (clazz == null) throw new IllegalArgumentException("Variable class cannot be null");
            if (type == null) throw new IllegalArgumentException("Variable type cannot be null");
            if (typeName == null || typeName.isEmpty()) throw new IllegalArgumentException("Variable type name cannot be null or empty");
            return new VariableInfo<>(clazz, type, typeName, valueClass, defaultValue, objectConstructor, polymorphicConstructor,
                    toStringFunction, fromStringFunction, formattedFunction != null ? formattedFunction : toStringFunction);
        }
    }
}
