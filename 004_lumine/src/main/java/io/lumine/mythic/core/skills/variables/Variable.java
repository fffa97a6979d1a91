package io.lumine.mythic.core.skills.variables;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;

import lombok.Getter;
import lombok.Setter;

/**
 * Base class for variables.
 * <p>
 * This provides convenient conversion, registration and an implementation for some basic functionality.
 *
 * @see VariableInfo
 * @see VariableInfoRegistry
 */
public abstract class Variable implements Cloneable {

    /**
     * Zero means the variable never expires and is saved. One means it never expires but is not
     * saved. Any value above one is a deadline in epoch milliseconds.
     */
    @Getter
    @Setter
    private long expirationTime = 0;

    public Variable() {

    }

    public Variable(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    /**
     * A deadline equal to the current time already counts as expired.
     */
    public boolean shouldExpire() {
        return this.expirationTime > 1 && this.expirationTime <= System.currentTimeMillis();
    }

    public boolean shouldSave() {
        return !shouldExpire() && expirationTime != 1;
    }

    /**
     * The info that represents this variable.
     */
    public abstract <T> VariableInfo<T> getVariableInfo();

    public abstract Object get();

    public abstract Object getValueClone();

    /**
     * Helper method to get the type.
     */
    public VariableType getType() {
        return getVariableInfo().type();
    }

    /**
     * Helper method to get the typeName.
     */
    public String getTypeName() {
        return getVariableInfo().typeName();
    }

    /**
     * Access to the value class for the variable
     */
    @SuppressWarnings("unchecked")
    public <T> Class<T> getValueClass() {
        return (Class<T>) getVariableInfo().valueClass();
    }

    /**
     * Add another var, writing result into this.
     *
     * @param placeholder the operand value
     * @return true if the operation was successful
     */
    public abstract boolean executeAddition(PolymorphicPlaceholder placeholder, PlaceholderContext context);

    /**
     * Subtract another var, writing result into this.
     *
     * @param placeholder the operand value
     * @return true if the operation was successful
     */
    public abstract boolean executeSubtraction(PolymorphicPlaceholder placeholder, PlaceholderContext context);

    /**
     * Check equality with another var value
     */
    public abstract boolean checkEquality(PolymorphicPlaceholder placeholder, PlaceholderContext context);

    /**
     * Return a representation of the var value as a string.
     */
    @Override
    public abstract String toString();

    /**
     * Stringify formatted.
     */
    public String formatted() {
        return this.toString();
    }

    /**
     * Optional cleanup hook; does nothing by default.
     */
    public void unregister() {

    }

    /**
     * Object.clone copies fields shallowly. The catch cannot be reached, because this class
     * implements Cloneable.
     */
    @Override
    public Variable clone() {
        try {
            return (Variable) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    // --------------------- helpers ---------------------

    /**
     * Helpful method to convert one variable to the other.
     */
    public static Variable toType(Variable var, VariableType type) {
        if (var == null) return null;

        return ofType(type, var);
    }


    /**
     * Without a save flag the variable gets expiry one, so it lives on but is never saved.
     */
    public static Variable ofType(VariableType type, Object value) {
        return ofType(type, value, 1);
    }

    /**
     * true maps to expiry zero, which is saved. false maps to one, which is not saved.
     */
    public static Variable ofType(VariableType type, Object value, boolean save) {
        return ofType(type, value, save ? 0 : 1);
    }

    /**
     * Returns null when the type is unregistered or has no object constructor. A Variable passed
     * as value is converted through its string form, which is how toType changes type.
     */
    public static Variable ofType(VariableType type, Object value, long expire) {
        var info = VariableInfoRegistry.get(type);

        if (info == null) return null;

        if (info.objectConstructor() == null) return null;

        if (value instanceof Variable var) {
            value = var.toString();
        }

        return info.objectConstructor().apply(value, expire);
    }
}
