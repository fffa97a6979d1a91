/*
 * Holds a single boolean variable. Values come in as placeholders resolved against a context, as
 * raw objects, or as text parsed through a context-free placeholder; addition and subtraction act
 * as logical OR and AND. The static variableInfo registers the type, its false default and both
 * factory methods.
 */
package io.lumine.mythic.core.skills.variables.types;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableInfo;
import io.lumine.mythic.core.skills.variables.VariableType;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates the value accessors and an equals/hashCode built on value alone, ignoring state
 * held by Variable, so two instances with the same value but different expiration times compare
 * equal.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BooleanVariable extends Variable {
    public static final VariableInfo<Boolean> variableInfo = VariableInfo.<Boolean>builder()
            .clazz(BooleanVariable.class)
            .type(VariableType.BOOLEAN)
            .typeName("Boolean")
            .valueClass(Boolean.class)
            .defaultValue(PolymorphicPlaceholder.of("false"))
            .objectConstructor(BooleanVariable::ofObject)
            .polymorphicConstructor(BooleanVariable::of)
            .build();

    @Override
    public VariableInfo<Boolean> getVariableInfo() {
        return variableInfo;
    }

    public static BooleanVariable of(PolymorphicPlaceholder data, PlaceholderContext context, long expirationTime) {
        return new BooleanVariable(data.getBoolean(context), expirationTime);
    }
    public static String toString(Boolean data) {
        return data.toString();

    }
    public static Boolean fromString(String data) {
        return PolymorphicPlaceholder.of(data).getBoolean(PlaceholderContext.of());

    }
    /**
     * Null maps to false and a Boolean is used as is; any other object goes through its toString
     * and then fromString.
     */
    public static BooleanVariable ofObject(Object value, long expirationTime) {
        if (value == null) {
            return new BooleanVariable(false, expirationTime);
        }

        if (value instanceof Boolean bool) {
            return new BooleanVariable(bool, expirationTime);
        }

        return new BooleanVariable(value.toString(), expirationTime);
    }

    private boolean value;

    /**
     * Constructors without an expiration time use Variable's no-argument constructor.
     */
    public BooleanVariable(boolean value){
        this.value = value;
    }
    public BooleanVariable(boolean value, long expirationTime){
        super(expirationTime);
        this.value = value;
    }

    public BooleanVariable(String value){
        build(value);
    }
    public BooleanVariable(String value, long expirationTime){
        super(expirationTime);
        build(value);
    }

    public void build(String value){
        this.value = fromString(value);
    }

    @Override
    public Boolean get() {
        return value;
    }

    @Override
    public Boolean getValueClone() {
        return value;
    }

    @Override
    public boolean executeAddition(PolymorphicPlaceholder data, PlaceholderContext context) {
        boolean newValue = data.getBoolean(context);
        // Addition is OR: false plus true gives true, and true stays true whatever is added.
        value = (value || newValue);
        return true;
    }

    @Override
    public boolean executeSubtraction(PolymorphicPlaceholder data, PlaceholderContext context) {
        boolean newValue = data.getBoolean(context);
        // Subtraction is AND: true minus false gives false, and false stays false.
        value = (value && newValue);
        return true;
    }

    @Override
    public boolean checkEquality(PolymorphicPlaceholder data, PlaceholderContext context) {
        boolean newValue = data.getBoolean(context);
        return value == newValue;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

}
