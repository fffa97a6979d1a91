/*
 * Holds a single int variable, built from a resolved placeholder, any Number, or text parsed by
 * Integer.parseInt. Arithmetic follows Java int rules, and expressions from NumericVariable are
 * evaluated as double and truncated back. The static variableInfo registers the type with a 0
 * default and its two factories.
 */
package io.lumine.mythic.core.skills.variables.types;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableInfo;
import io.lumine.mythic.core.skills.variables.VariableType;
import io.lumine.mythic.core.skills.variables.interfaces.NumericVariable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok's equals and hashCode compare only value, not state held in Variable.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class IntegerVariable extends Variable implements NumericVariable {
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
    public static Integer fromString(String data) {
        return Integer.parseInt(data);

    }
    /**
     * intValue truncates and narrows: 3.9 gives 3, and a Long above Integer.MAX_VALUE keeps only
     * its low 32 bits. Non-Numbers are parsed as text, where '3.5' or null throws
     * NumberFormatException.
     */
    public static IntegerVariable ofObject(Object o, Long expirationTime) {
        if (o instanceof Number number) {
            return new IntegerVariable(number.intValue(), expirationTime);
        }
        return new IntegerVariable(String.valueOf(o), expirationTime);
    }

    private int value;

    public IntegerVariable(int value){
        this.value = value;
    }
    public IntegerVariable(int value, long expirationTime){
        super(expirationTime);
        this.value = value;
    }

    public IntegerVariable(String value){
        this(fromString(value));
    }
    public IntegerVariable(String value, long expirationTime){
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

    @Override
    public boolean executeAddition(PolymorphicPlaceholder data, PlaceholderContext context) {
        // Int arithmetic wraps on overflow: Integer.MAX_VALUE plus 1 gives Integer.MIN_VALUE.
        value = value + data.getInt(context);
        return true;
    }

    @Override
    public boolean executeSubtraction(PolymorphicPlaceholder data, PlaceholderContext context) {
        value = value - data.getInt(context);
        return true;
    }

    @Override
    public boolean checkEquality(PolymorphicPlaceholder data, PlaceholderContext context) {
        return value == data.getInt(context);
    }

    @Override
    public String toString() {
        return "" + value;
    }

    @Override
    public void executeMath(String eq) {
        // The cast truncates toward zero: value 5 with 'x/2' gives 2.5, stored as 2, and -5 gives
        // -2. Results beyond int range clamp to its limits, and NaN becomes 0.
        value = (int) parseMath(eq, value);
    }

}
