/*
 * Holds a long as a skill variable, created from numbers, numeric text or placeholders, and
 * changed by adding, subtracting or evaluating a math expression against the current value.
 */
package io.lumine.mythic.core.skills.variables.types;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableInfo;
import io.lumine.mythic.core.skills.variables.VariableType;
import io.lumine.mythic.core.skills.variables.interfaces.NumericVariable;

import java.util.Objects;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class LongVariable extends Variable implements NumericVariable {
	private Long value;

	public LongVariable(long value) {
		super();
		this.value = value;
	}
	
	public LongVariable(long value, long expirationTime) {
		super(expirationTime);
		this.value = value;
	}

	@Override
	public Long get() {
		return value;
	}
	
	@Override
	public Long getValueClone() {
		// Long is immutable, so returning the same instance serves as the clone.
		return value;
	}

	public LongVariable(String value) {
		this(fromString(value));
	}
	
	public LongVariable(String value, long expirationTime) {
		this(fromString(value), expirationTime);
	}

	@Override
	public boolean executeAddition(PolymorphicPlaceholder data, PlaceholderContext context) {
		// Plain long arithmetic, so overflow wraps: Long.MAX_VALUE plus 1 becomes Long.MIN_VALUE.
		value = (value + data.getLong(context));
		return true;
	}

	@Override
	public boolean executeSubtraction(PolymorphicPlaceholder data, PlaceholderContext context) {
		value = (value - data.getLong(context));
		return true;
	}

	@Override
	public boolean checkEquality(PolymorphicPlaceholder data, PlaceholderContext context) {
		// Objects.equals compares the boxed values by value, not by identity.
		return (Objects.equals(value, data.getLong(context)));
	}
	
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

	@Override
	public String toString() {
		return ""+value;
	}
	
	public static Long fromString(String data) {
		// Decimals and blank text throw NumberFormatException; "1.5" is rejected.
		return Long.parseLong(data);
	}

	public static LongVariable ofObject(Object o, Long expirationTime) {
		// Other numbers are narrowed with longValue, which truncates a Double such as 3.9 to 3.
		// Anything else goes through string parsing.
		if (o instanceof Number numberNumber) 
			return new LongVariable(numberNumber.longValue(), expirationTime);
		return new LongVariable(String.valueOf(o), expirationTime);
	}

	@Override
	public void executeMath(String eq) {
		// The expression is evaluated with the current value by parseMath, and the result is cast
		// back to long.
		this.value = (long) parseMath(eq, value);
	}
}
