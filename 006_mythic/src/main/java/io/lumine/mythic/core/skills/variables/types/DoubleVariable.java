package io.lumine.mythic.core.skills.variables.types;

import com.google.common.base.Preconditions;

import io.lumine.mythic.core.skills.variables.Variable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Represents an internal value without any external state
 *
 */
@Data
@EqualsAndHashCode(callSuper=false)
public class DoubleVariable extends Variable {

    private double value;

    /**
     * Construct a new variable.
     *
     * @param value   the value for the variable
     */
    public DoubleVariable(double value) {
        // The double is boxed here, so this check can never fail.
        Preconditions.checkNotNull(value);
        this.value = value;
    }
    
    public DoubleVariable(double value, long expirationTime) {
    	super(expirationTime);
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    @Override
    public Object get() {
        return value;
    }

    @Override
    public String toString() {
        // Uses Java's double formatting, so 3 prints as "3.0".
        return value+"";
    }
    
}
