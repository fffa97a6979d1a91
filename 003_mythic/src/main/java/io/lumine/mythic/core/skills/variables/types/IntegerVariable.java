/*
 * Holds one mutable int for the skill variable system, with a static descriptor that registers its
 * placeholder and object factories and "0" as the default. Reads use a volatile field. Writes hold
 * the instance lock, and the operand is resolved from its placeholder beforehand. Arithmetic
 * follows Java int rules, so results wrap on overflow and fractions are truncated on conversion.
 */
package io.lumine.mythic.core.skills.variables.types;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableInfo;
import io.lumine.mythic.core.skills.variables.VariableType;
import io.lumine.mythic.core.skills.variables.interfaces.NumericVariable;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Lombok equality covers only the value field here, not the superclass.
 */
@EqualsAndHashCode
public class IntegerVariable extends Variable implements NumericVariable {

    /**
     * Shared descriptor wiring the int factories, with "0" as the default placeholder.
     */
    public static final VariableInfo<Integer> variableInfo = VariableInfo.<Integer>builder()
            .clazz(IntegerVariable.class)
            .type(VariableType.INTEGER)
            .typeName("Integer")
            .valueClass(Integer.class)
            .defaultValue(PolymorphicPlaceholder.of("0"))
            .objectConstructor(IntegerVariable::ofObject)
            .polymorphicConstructor(IntegerVariable::of)
            .build();

    @Override
    public VariableInfo<Integer> getVariableInfo() {
        return variableInfo;
    }

    public static IntegerVariable of(PolymorphicPlaceholder data, PlaceholderContext context, long expirationTime) {
        return new IntegerVariable(data.getInt(context), expirationTime);
    }

    public static String toString(Integer data) {
        return Integer.toString(data);
    }

    /**
     * Integer.parseInt accepts only whole-number text: "42" parses, but "3.0" and "abc" throw
     * NumberFormatException.
     */
    public static Integer fromString(String data) {
        return Integer.parseInt(data);
    }

    /**
     * Numbers go through intValue, which truncates and wraps: 3.9 becomes 3, and Long 2147483648
     * becomes -2147483648. Non-numbers are stringified and must then parse as an int.
     */
    public static IntegerVariable ofObject(Object o, Long expirationTime) {
        if (o instanceof Number number) {
            return new IntegerVariable(number.intValue(), expirationTime);
        } else {
            return new IntegerVariable(String.valueOf(o), expirationTime);
        }
    }

    /**
     * Volatile only for visibility; += is made atomic by the synchronized blocks.
     */
    @Getter
    private volatile int value;

    public IntegerVariable(int value) {
        super();
        this.value = value;
    }

    public IntegerVariable(int value, long expirationTime) {
        super(expirationTime);
        this.value = value;
    }

    public IntegerVariable(String value) {
        this(fromString(value));
    }

    public IntegerVariable(String value, long expirationTime) {
        this(fromString(value), expirationTime);
    }

    @Override
    public Integer get() {
        return value;
    }

    @Override
    public Integer getValueClone() {
        return value;
    }

    public synchronized void setValue(int value) {
        this.value = value;
    }

    /**
     * The amount is resolved outside the lock. Addition wraps silently, so Integer.MAX_VALUE + 1
     * yields Integer.MIN_VALUE.
     */
    @Override
    public boolean executeAddition(PolymorphicPlaceholder data, PlaceholderContext context) {
        int amount = data.getInt(context);
        synchronized (this) {
            this.value += amount;
        }
        return true;
    }

    /**
     * Same locking as addition. Subtraction also wraps, so Integer.MIN_VALUE - 1 yields
     * Integer.MAX_VALUE.
     */
    @Override
    public boolean executeSubtraction(PolymorphicPlaceholder data, PlaceholderContext context) {
        int amount = data.getInt(context);
        synchronized (this) {
            this.value -= amount;
        }
        return true;
    }

    @Override
    public boolean checkEquality(PolymorphicPlaceholder data, PlaceholderContext context) {
        return this.value == (data.getInt(context));
    }

    @Override
    public String toString() {
        return "" + value;
    }

    /**
     * The result of parseMath is cast to int under the lock. If that result has a fraction, the
     * cast drops it toward zero, so 7.8 becomes 7.
     */
    @Override
    public synchronized void executeMath(String eq) {
        this.value = (int) parseMath(eq, value);
    }
}
