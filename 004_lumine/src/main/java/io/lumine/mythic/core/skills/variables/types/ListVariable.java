/*
 * Stores an ordered list of strings as a skill variable, built from and written back to
 * comma-separated text. Addition appends one entry or several comma-separated ones, subtraction
 * removes by index, and equality and containment compare against the placeholder text split on
 * commas. The static helpers join, reverse and sort plain lists into comma-joined text without
 * touching a variable.
 */
package io.lumine.mythic.core.skills.variables.types;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableInfo;
import io.lumine.mythic.core.skills.variables.VariableType;
import io.lumine.mythic.core.skills.variables.interfaces.ContainingVariable;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.jetbrains.annotations.NotNull;

@Data
@EqualsAndHashCode(callSuper = false)
public class ListVariable extends Variable implements ContainingVariable {
	/**
	 * A copy-on-write list, so iterating readers see a snapshot while other calls append or
	 * remove; with the Lombok annotations, equality and hash code use only this list.
	 */
	private final List<String> value = Lists.newCopyOnWriteArrayList();
	public ListVariable(String value, long expirationTime) {
		super(expirationTime);
		build(value);
	}

	@Override
	public List<String> get() {
		return value;
	}
	
	@Override
	public List<String> getValueClone() {
		return Lists.newArrayList(value);
	}

	public ListVariable(String value) {
		build(value);
	}
	
	/**
	 * Splits with fromString, which keeps empty pieces, so "a,,b" adds "a", "" and "b". Null or
	 * empty input leaves the list unchanged.
	 */
	public void build(String value) {
		if(value == null || value.isEmpty())return;
		this.value.addAll(fromString(value));
	}
	
	public void append(@NotNull String value) {
		if (value.isEmpty()) return;
		// Text with a comma is split with parse, which drops empty pieces, so "x,,y" appends only
		// "x" and "y". Text without a comma is added whole.
		if (value.contains(",")) {
			this.value.addAll(parse(value));
			return;
		}
		this.value.add(value);
	}
	
	public void remove(int index) {
		// Out-of-range indices are ignored, so subtracting with a bad index changes nothing.
		if (index < 0 || index >= this.value.size()) return;
		this.value.remove(index);
	}

	public String get(int index) {
		if (index < 0 || index >= this.value.size()) return null;
		return this.value.get(index);
	}


	/**
	 * Text "2|none" reads index 2 and returns "none" only when that element is null. For standard
	 * lists, an index past the end or non-numeric text throws inside the try, so null is returned
	 * rather than the default. Text without a pipe is read as a bare index.
	 */
	public static String getWithPipeDefault(List<String> list, String value) {
		if(value == null || value.isEmpty()) return null;
		try {
			if(value.contains("|")) {
				String[] split = value.split("\\|");
				if(split.length > 1) {
					String key = split[0];
					String def = split[1];
					return Objects.requireNonNullElse(list.get(Integer.parseInt(key)), def);
				}
			}
			return list.get(Integer.parseInt(value));
		}
		catch (Exception e) {
			return null;
		}
	}

	public static String reverse(List<String> list) {
		if(list.isEmpty()) return "";
		if(list.size() == 1) return list.get(0);
		return com.google.common.collect.Lists.reverse(list).stream().map(Object::toString).collect(Collectors.joining(","));
	}

	public static String sort(List<String> list) {
		if(list.isEmpty()) return "";
		if(list.size() == 1) return list.get(0);
		// Sorts lexically, so ["10","9"] gives "10,9".
		return list.stream().sorted().map(Object::toString).collect(Collectors.joining(","));
	}

	public String sortNumerically(List<String> list) {
		if(list.isEmpty()) return "";
		if(list.size() == 1) return list.get(0);
		// Parses each entry as a double, so the output uses Double formatting: ["10","2"] gives
		// "2.0,10.0". A non-numeric entry throws NumberFormatException.
		return list.stream().map(Double::parseDouble).sorted().map(Object::toString).collect(Collectors.joining(","));
	}

	private List<String> parse(@NotNull String value) {
		return Arrays.asList(Arrays.stream(value.split(",")).filter(s -> !s.isEmpty()).toArray(String[]::new));
	}

	@Override
	public boolean executeAddition(PolymorphicPlaceholder data, PlaceholderContext context) {
		append(data.getString(context));
		return true;
	}

	@Override
	public boolean executeSubtraction(PolymorphicPlaceholder data, PlaceholderContext context) {
		// The operand is an index, so "1" removes the second entry, not an entry equal to "1".
		remove(data.getInt(context));
		return true;
	}

	@Override
	public boolean checkEquality(PolymorphicPlaceholder data, PlaceholderContext context) {
		// Order-sensitive, and empty pieces of the operand are dropped before comparing, while
		// stored empty entries from build are kept.
		List<String> newList = parse(data.getString(context));
		return (value.equals(newList));
	}

	@Override
	public boolean checkContainsAll(PolymorphicPlaceholder data, PlaceholderContext context) {
		List<String> newList = parse(data.getString(context));
		// Compared as sets, so order and duplicates are ignored.
		return new HashSet<>(value).containsAll(new HashSet<>(newList));
	}
	
	public static final VariableInfo<List> variableInfo = VariableInfo.<List>builder()
		.clazz(ListVariable.class)
		.type(VariableType.LIST)
		.typeName("List")
		.valueClass(List.class)
		.defaultValue(PolymorphicPlaceholder.of(""))
		.objectConstructor(ListVariable::ofObject)
    	.polymorphicConstructor(ListVariable::of)
		.build();

	@Override
	public VariableInfo<List> getVariableInfo() {
		return variableInfo;
	}
	
	public static ListVariable of(PolymorphicPlaceholder data, PlaceholderContext context, long expirationTime) {
		return new ListVariable(data.getString(context), expirationTime);
	}
	
	public static String toString(Collection<String> value, String delimiter) {
		return value.stream().map(Object::toString).collect(Collectors.joining(delimiter));
	}

	public static String toString(Collection<String> value) {
		return value.stream().map(Object::toString).collect(Collectors.joining(","));
	}

	@Override
	public String toString() {
		return toString(value);
	}
	
	public static List<String> fromString(String data) {
		return Arrays.asList(data.split(","));
	}

	public static String formatted(Collection<String> value) {
		return toString(value, ", ");
	}

	@Override
	public String formatted() {
		return toString(value, ", ");
	}

	public static ListVariable ofObject(Object o, Long expirationTime) {
		if (o instanceof List list) {
			// Elements are joined with commas and then re-split, so an element containing a comma
			// becomes several entries.
			Object test = list.stream().map(String::valueOf).collect(Collectors.joining(","));
			return new ListVariable((String) test, expirationTime);
		} 
		return new ListVariable(String.valueOf(o), expirationTime);
	}
}
