/*
 * Holds one mutable float for the skill variable system, with a static descriptor that registers
 * its placeholder and object factories and "0" as the default. Reads go through a volatile field.
 * Writes take the instance lock, and placeholder amounts are resolved first, outside that lock.
 * All inputs are narrowed to float, so the stored value has only single-precision accuracy.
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
 * Lombok compares only this class's value field, not the superclass state.
 */
@EqualsAndHashCode
public class FloatVariable extends Variable implements NumericVariable {

    /**
     * Shared descriptor linking the float factories below, with "0" as the default placeholder.
     */
    public static final VariableInfo<Float> variableInfo = VariableInfo.<Float>builder()
            .clazz(FloatVariable.class)
            .type(VariableType.FLOAT)
            .typeName("Float")
            .valueClass(Float.class)
            .defaultValue(PolymorphicPlaceholder.of("0"))
            .objectConstructor(FloatVariable::ofObject)
            .polymorphicConstructor(FloatVariable::of)
            .build();

    @Override
    public VariableInfo<Float> getVariableInfo() {
        return variableInfo;
    }

    public static FloatVariable of(PolymorphicPlaceholder data, PlaceholderContext context, long expirationTime) {
        return new FloatVariable(data.getFloat(context), expirationTime);
    }

    public static String toString(Float data) {
        return Float.toString(data);
    }

    /**
     * Float.parseFloat throws NumberFormatException on text such as "x". A double literal like
     * "0.1" is rounded to the nearest float.
     */
    public static Float fromString(String data) {
        return Float.parseFloat(data);
    }

    /**
     * Any Number is narrowed with floatValue, so a double 0.1 is stored as the float nearest to
     * it. Other objects are stringified and parsed, so null turns into "null" and fails.
     */
    public static FloatVariable ofObject(Object o, Long expirationTime) {
        if (o instanceof Number number) {
            return new FloatVariable(number.floatValue(), expirationTime);
        } else {
            return new FloatVariable(String.valueOf(o), expirationTime);
        }
    }

    /**
     * Volatile gives unlocked readers visibility of the latest write; compound updates still rely
     * on synchronized.
     */
    @Getter
    private volatile float value;

    public FloatVariable(float value) {
        super();
        this.value = value;
    }

    public FloatVariable(float value, long expirationTime) {
        super(expirationTime);
        this.value = value;
    }

    public FloatVariable(String value) {
        this(fromString(value));
    }

    public FloatVariable(String value, long expirationTime) {
        this(fromString(value), expirationTime);
    }

    @Override
    public Float get() {
        return value;
    }

    @Override
    public Float getValueClone() {
        return value;
    }

    public synchronized void setValue(float value) {
        this.value = value;
    }

    /**
     * The placeholder is resolved as a float before locking, and only the += is guarded. Large and
     * small magnitudes lose precision here, for example 16777216f + 1f stays 16777216f.
     */
    @Override
    public boolean executeAddition(PolymorphicPlaceholder data, PlaceholderContext context) {
        float amount = data.getFloat(context);
        synchronized (this) {
            this.value += amount;
        }
        return true;
    }

    @Override
    public boolean executeSubtraction(PolymorphicPlaceholder data, PlaceholderContext context) {
        float amount = data.getFloat(context);
        synchronized (this) {
            this.value -= amount;
        }
        return true;
    }

    /**
     * Exact float comparison: the resolved placeholder must match bit-for-bit in value, and NaN
     * never matches.
     */
    @Override
    public boolean checkEquality(PolymorphicPlaceholder data, PlaceholderContext context) {
        float newValue = data.getFloat(context);
        return newValue == this.value;
    }

    @Override
    public String toString() {
        return "" + value;
    }

    /**
     * The result of parseMath is cast to float before it is stored, so any extra precision it
     * carries is dropped.
     */
    @Override
    public synchronized void executeMath(String eq) {
        this.value = (float) parseMath(eq, value);
    }
}
