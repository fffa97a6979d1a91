/*
 * Holds one mutable double for the skill variable system, together with a static descriptor that
 * tells the registry how to build instances from a placeholder (of) or from an arbitrary object
 * (ofObject). Plain reads go through a volatile field without locking. Every write (setValue,
 * addition, subtraction, executeMath) runs under the instance lock, so read-modify-write updates
 * from different threads cannot interleave. Placeholder amounts are resolved before the lock is
 * taken, so placeholder evaluation never runs while the lock is held.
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
 * Lombok builds equals and hashCode from this class's own value field only, because its default
 * leaves superclass fields out.
 */
@EqualsAndHashCode
public class DoubleVariable extends Variable implements NumericVariable {

    /**
     * One descriptor is shared by all instances; it wires the two static factories below and
     * supplies "0" as the default placeholder.
     */
    public static final VariableInfo<Double> variableInfo = VariableInfo.<Double>builder()
            .clazz(DoubleVariable.class)
            .type(VariableType.DOUBLE)
            .typeName("Double")
            .valueClass(Double.class)
            .defaultValue(PolymorphicPlaceholder.of("0"))
            .objectConstructor(DoubleVariable::ofObject)
            .polymorphicConstructor(DoubleVariable::of)
            .build();

    @Override
    public VariableInfo<Double> getVariableInfo() {
        return variableInfo;
    }

    public static DoubleVariable of(PolymorphicPlaceholder data, PlaceholderContext context, long expirationTime) {
        return new DoubleVariable(data.getDouble(context), expirationTime);
    }

    public static String toString(Double data) {
        return Double.toString(data);
    }

    /**
     * Double.parseDouble throws NumberFormatException on non-numeric text, for example "abc", and
     * that exception propagates out of the String constructors.
     */
    public static Double fromString(String data) {
        return Double.parseDouble(data);
    }

    /**
     * Numbers are widened with doubleValue, so Integer 3 becomes 3.0. Anything else is turned into
     * text and parsed, so "2.5" works but null becomes "null" and fails to parse; a null
     * expirationTime fails when it is unboxed.
     */
    public static DoubleVariable ofObject(Object o, Long expirationTime) {
        if (o instanceof Number number) {
            return new DoubleVariable(number.doubleValue(), expirationTime);
        } else {
            return new DoubleVariable(String.valueOf(o), expirationTime);
        }
    }

    /**
     * Volatile lets unlocked readers see the latest write, but it does not make += atomic, which
     * is why the mutators below synchronize.
     */
    @Getter
    private volatile double value;

    public DoubleVariable(double value) {
        super();
        this.value = value;
    }

    public DoubleVariable(double value, long expirationTime) {
        super(expirationTime);
        this.value = value;
    }

    public DoubleVariable(String value) {
        this(fromString(value));
    }

    public DoubleVariable(String value, long expirationTime) {
        this(fromString(value), expirationTime);
    }

    @Override
    public Double get() {
        return value;
    }

    @Override
    public Double getValueClone() {
        return value;
    }

    public synchronized void setValue(double value) {
        this.value = value;
    }

    /**
     * The amount is resolved outside the lock, and only the += runs inside it. Two concurrent
     * additions of 1 to 0 therefore end at 2, not 1. The method returns true once the change is
     * applied.
     */
    @Override
    public boolean executeAddition(PolymorphicPlaceholder data, PlaceholderContext context) {
        double amount = data.getDouble(context);
        synchronized (this) {
            this.value += amount;
        }
        return true;
    }

    @Override
    public boolean executeSubtraction(PolymorphicPlaceholder data, PlaceholderContext context) {
        double amount = data.getDouble(context);
        synchronized (this) {
            this.value -= amount;
        }
        return true;
    }

    /**
     * Uses exact == with no tolerance, so 0.1 + 0.2 (0.30000000000000004) does not equal 0.3, and
     * NaN never equals anything.
     */
    @Override
    public boolean checkEquality(PolymorphicPlaceholder data, PlaceholderContext context) {
        double newValue = data.getDouble(context);
        return this.value == newValue;
    }

    @Override
    public String toString() {
        return "" + value;
    }

    /**
     * The inherited parseMath receives the current value, and the result is stored while the lock
     * is still held, so no other write can slip in between.
     */
    @Override
    public synchronized void executeMath(String eq) {
        this.value = parseMath(eq, this.value);
    }
}
