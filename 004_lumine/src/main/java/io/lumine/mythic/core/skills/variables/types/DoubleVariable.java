/*
 * Holds a single double variable. It can be built from a resolved placeholder, any Number, or text
 * parsed by Double.parseDouble, and supports add, subtract, exact comparison and rewriting through
 * an exp4j expression via NumericVariable. The static variableInfo registers the type with a 0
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
public class DoubleVariable extends Variable implements NumericVariable {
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
    public static Double fromString(String data) {
        return Double.parseDouble(data);
    }
    /**
     * Numbers are widened with doubleValue; other objects go through String.valueOf, so text like
     * '2.5' parses, while null becomes 'null' and parseDouble throws NumberFormatException.
     */
    public static DoubleVariable ofObject(Object o, Long expirationTime) {
        if (o instanceof Number number) {
            return new DoubleVariable(number.doubleValue(), expirationTime);
        }
        return new DoubleVariable(String.valueOf(o), expirationTime);
    }

    private double value;

    public DoubleVariable(double value){
        this.value = value;
    }
    public DoubleVariable(double value, long expirationTime){
        super(expirationTime);
        this.value=value;
    }
    /**
     * The String constructors throw NumberFormatException on any text parseDouble rejects, before
     * the object is built.
     */
    public DoubleVariable(String value){
        this(fromString(value));
    }
    public DoubleVariable(String value, long expirationTime){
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


    @Override
    public boolean executeAddition(PolymorphicPlaceholder data, PlaceholderContext context) {
        value = value + data.getDouble(context);
        return true;
    }

    @Override
    public boolean executeSubtraction(PolymorphicPlaceholder data, PlaceholderContext context) {
        value = value - data.getDouble(context);
        return true;
    }

    @Override
    public boolean checkEquality(PolymorphicPlaceholder data, PlaceholderContext context) {
        // This comparison is exact: 0.1+0.2 does not equal 0.3, NaN equals nothing, and 0.0 equals
        // -0.0.
        double newValue = data.getDouble(context);
        return value == newValue;
    }

    @Override
    public String toString() {
        // Uses Double's text form, so 3 prints as '3.0'.
        return "" + value;
    }

    @Override
    public void executeMath(String eq) {
        // The current value is bound to x: with value 4, 'x/2+1' gives 3.0.
        value = parseMath(eq, value);
    }

}
