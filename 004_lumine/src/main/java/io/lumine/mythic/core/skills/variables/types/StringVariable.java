/*
 * Holds a string value for the skill variable system and registers, through the static
 * VariableInfo, how to build one from a placeholder or any object and how to convert it to and
 * from text. Addition appends the placeholder's resolved string, subtraction deletes it, and
 * equality and containment checks compare the value against it. Both constructors reject a null
 * value.
 */
package io.lumine.mythic.core.skills.variables.types;

import com.google.common.base.Preconditions;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableInfo;
import io.lumine.mythic.core.skills.variables.VariableType;
import io.lumine.mythic.core.skills.variables.interfaces.ContainingVariable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class StringVariable extends Variable implements ContainingVariable {
	private String value;
	public final static VariableInfo<String> variableInfo = VariableInfo.<String>builder()//
			.clazz(StringVariable.class)//
			.type(VariableType.STRING)//
			.typeName("String")//
			.valueClass(String.class)//
			.objectConstructor(StringVariable::ofObject)//
			.polymorphicConstructor(StringVariable::of)//
			.toStringFunction(StringVariable::toString)//
			.fromStringFunction(StringVariable::fromString)//
			.build();

	public VariableInfo<String> getVariableInfo() {
		return variableInfo;
	}

	public static StringVariable of(PolymorphicPlaceholder data, PlaceholderContext context, long expirationTime) {
		return new StringVariable(data.getString(context), expirationTime);
	}

	public static String toString(String data) {
		return data;
	}

	public static String fromString(String data) {
		return data;
	}

	/**
	 * Strings are used as they are; any other object, null included, goes through String.valueOf,
	 * so null becomes the text "null" and never trips the constructor's null check.
	 */
	public static StringVariable ofObject(Object o, Long expirationTime) {
		if (o instanceof String) {
			return new StringVariable((String) o, expirationTime);
		}
		return new StringVariable(String.valueOf(o), expirationTime);
	}

	public StringVariable(String value) {
		Preconditions.checkNotNull(value);
		this.value = value;
	}

	public StringVariable(String value, long expirationTime) {
		super(expirationTime);
		Preconditions.checkNotNull(value);
		this.value = value;
	}

	/**
	 * Clamps the bounds instead of throwing: for value "hello", substring(-2, 10) becomes (0, 5)
	 * and returns "hello", while (7, 9) or (3, 1) return an empty string.
	 */
	public String substring(int start, int end) {
		if (start < 0) {
			start = 0;
		}
		if (end > value.length()) {
			end = value.length();
		}
		if (start >= value.length()) {
			return "";
		}
		if (start > end) {
			return "";
		}

		return value.substring(start, end);
	}

	@Override
	public String get() {
		return value;
	}

	@Override
	public String getValueClone() {
		return value;
	}

	@Override
	public boolean executeAddition(PolymorphicPlaceholder data, PlaceholderContext context) {
		value += data.getString(context);
		return true;
	}

	@Override
	public boolean executeSubtraction(PolymorphicPlaceholder data, PlaceholderContext context) {
		// Removes every occurrence of the resolved text, so "abcab" minus "ab" gives "c".
		value = value.replace(data.getString(context), "");
		return true;
	}

	@Override
	public boolean checkEquality(PolymorphicPlaceholder data, PlaceholderContext context) {
		return value.equals(data.getString(context));
	}

	@Override
	public boolean checkContainsAll(PolymorphicPlaceholder data, PlaceholderContext context) {
		return value.contains(data.getString(context));
	}

	@Override
	public String toString() {
		return value;
	}
}
