/*
 * Holds one mutable long, stored as a boxed Long, for the skill variable system, with a static
 * descriptor for its factories and "0" as the default. Reads use a volatile reference, and writes
 * hold the instance lock after the operand has been resolved. Because the field is boxed, every
 * arithmetic step unboxes it, computes a long, and stores a new Long object.
 */
package io.lumine.mythic.core.skills.variables.types;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableInfo;
import io.lumine.mythic.core.skills.variables.VariableType;
import io.lumine.mythic.core.skills.variables.interfaces.NumericVariable;

import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Lombok compares the boxed value with Long.equals and ignores superclass fields.
 */
@EqualsAndHashCode
public class LongVariable extends Variable implements NumericVariable {

    /**
     * Shared descriptor wiring the long factories, with "0" as the default placeholder.
     */
    public static final VariableInfo<Long> variableInfo = VariableInfo.<Long>builder()
            .clazz(LongVariable.class)
            .type(VariableType.LONG)
            .typeName("Long")
            .valueClass(Long.class)
            .defaultValue(PolymorphicPlaceholder.of("0"))
            .objectConstructor(LongVariable::ofObject)
            .polymorphicConstructor(LongVariable::of)
            .build();

    @Override
    public VariableInfo<Long> getVariableInfo() {
        return variableInfo;
    }

    public static LongVariable of(PolymorphicPlaceholder data, PlaceholderContext context, long expirationTime) {
        return new LongVariable(data.getLong(context), expirationTime);
    }

    public static String toString(Long data) {
        return Long.toString(data);
    }

    public static Long fromString(String data) {
        // Long.parseLong accepts only integer text, so "12" parses while "1.5" throws
        // NumberFormatException.
        return Long.parseLong(data);
    }

    /**
     * Numbers are converted with longValue, so 2.9 becomes 2; other objects are stringified and
     * must then parse as a long.
     */
    public static LongVariable ofObject(Object o, Long expirationTime) {
        if (o instanceof Number number) {
            return new LongVariable(number.longValue(), expirationTime);
        } else {
            return new LongVariable(String.valueOf(o), expirationTime);
        }
    }

    /**
     * A volatile reference to an immutable Long, so a reader always sees a complete value, and
     * each write replaces the whole object.
     */
    @Getter
    private volatile Long value;

    public LongVariable(long value) {
        super();
        this.value = value;
    }

    public LongVariable(long value, long expirationTime) {
        super(expirationTime);
        this.value = value;
    }

    public LongVariable(String value) {
        this(fromString(value));
    }

    public LongVariable(String value, long expirationTime) {
        this(fromString(value), expirationTime);
    }

    @Override
    public Long get() {
        return value;
    }

    @Override
    public Long getValueClone() {
        return value;
    }

    public synchronized void setValue(Long value) {
        this.value = value;
    }

    /**
     * += unboxes the Long, adds the amount, and stores a new boxed result under the lock. Overflow
     * wraps, so Long.MAX_VALUE + 1 gives Long.MIN_VALUE.
     */
    @Override
    public boolean executeAddition(PolymorphicPlaceholder data, PlaceholderContext context) {
        long amount = data.getLong(context);
        synchronized (this) {
            this.value += amount;
        }
        return true;
    }

    @Override
    public boolean executeSubtraction(PolymorphicPlaceholder data, PlaceholderContext context) {
        long amount = data.getLong(context);
        synchronized (this) {
            this.value -= amount;
        }
        return true;
    }

    /**
     * The resolved long is autoboxed, so Objects.equals compares two Longs by numeric value rather
     * than by reference.
     */
    @Override
    public boolean checkEquality(PolymorphicPlaceholder data, PlaceholderContext context) {
        return Objects.equals(this.value, data.getLong(context));
    }

    @Override
    public String toString() {
        return "" + value;
    }

    /**
     * The value is unboxed for parseMath, and the result is cast to long before it is reboxed into
     * the field.
     */
    @Override
    public synchronized void executeMath(String eq) {
        this.value = (long) parseMath(eq, value.longValue());
    }
}
