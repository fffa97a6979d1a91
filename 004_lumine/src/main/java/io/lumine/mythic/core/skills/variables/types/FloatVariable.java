/*
 * Holds a mutable float for skill variables, built from a placeholder, a number or numeric text,
 * and changed in place by addition, subtraction and math expressions. The static variableInfo ties
 * its type to the factory methods and the string conversions Float.toString and Float.parseFloat.
 * Comparison against a placeholder uses float ==, while equals and hashCode follow Float.compare
 * and the raw bits.
 */
package io.lumine.mythic.core.skills.variables.types;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableInfo;
import io.lumine.mythic.core.skills.variables.VariableType;
import io.lumine.mythic.core.skills.variables.interfaces.NumericVariable;

public class FloatVariable extends Variable implements NumericVariable {

    @Override
    public VariableInfo<Float> getVariableInfo() {
        return variableInfo;
    }

    public static final VariableInfo<Float> variableInfo = VariableInfo.<Float>builder()
            .clazz(FloatVariable.class)
            .type(VariableType.FLOAT)
            .typeName("Float")
            .valueClass(Float.class)
            .objectConstructor(FloatVariable::ofObject)
            .polymorphicConstructor(FloatVariable::of)
            .toStringFunction(FloatVariable::toString)
            .fromStringFunction(FloatVariable::fromString)
            .build();

    public static FloatVariable of(PolymorphicPlaceholder data, PlaceholderContext ctx, long expirationTime) {
        return new FloatVariable(data.getFloat(ctx), expirationTime);
    }

    public static String toString(Float data) {
        return Float.toString(data);
    }

    public static Float fromString(String data) {
        return Float.parseFloat(data);
    }

    /**
     * A Number is narrowed with floatValue, e.g. Integer 3 becomes 3.0f; anything else goes
     * through String.valueOf and Float.parseFloat, so "2.5" gives 2.5f while non-numeric text,
     * including "null" from a null object, throws NumberFormatException. A null expirationTime
     * throws when unboxed.
     */
    public static FloatVariable ofObject(Object o, Long expirationTime) {
        if (o instanceof Number) {
            return new FloatVariable(((Number) o).floatValue(), (long) expirationTime);
        }

        return new FloatVariable(String.valueOf(o), (long) expirationTime);
    }

    private float value;

    public FloatVariable(float value) {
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

    @Override
    public boolean executeAddition(PolymorphicPlaceholder data, PlaceholderContext ctx) {
        value += data.getFloat(ctx);
        return true;
    }

    @Override
    public boolean executeSubtraction(PolymorphicPlaceholder data, PlaceholderContext ctx) {
        value -= data.getFloat(ctx);
        return true;
    }

    @Override
    public boolean checkEquality(PolymorphicPlaceholder data, PlaceholderContext ctx) {
        // Primitive == means NaN never matches and 0.0 matches -0.0, unlike equals below.
        float newValue = data.getFloat(ctx);
        return newValue == value;
    }

    @Override
    public String toString() {
        return "" + value;
    }

    @Override
    public void executeMath(String eq) {
        // The result of parseMath, given the expression and the current value, is narrowed to
        // float, so extra precision is dropped.
        value = (float) parseMath(eq, value);
    }

    public float getValue() {
        return this.value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof FloatVariable)) return false;
        final FloatVariable other = (FloatVariable) o;
        if (!other.canEqual((Object) this)) return false;
        // Float.compare treats NaN as equal to NaN and separates 0.0 from -0.0, keeping equals
        // consistent with hashCode.
        if (Float.compare(this.getValue(), other.getValue()) != 0) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof FloatVariable;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // The hash is 59 plus the float's bits, e.g. 1.0f has bits 1065353216 and hashes to
        // 1065353275.
        result = result * PRIME + Float.floatToIntBits(this.getValue());
        return result;
    }
}
