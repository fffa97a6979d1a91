package io.lumine.mythic.core.skills.variables;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shared pieces of the variable types: the factory forms their info records use, and the infos
 * by value class (which the meta keywords use to convert between types).
 */
public class VariableUtils {

	/**
	 * Builds a variable from a placeholder value in a context, with its expiration time.
	 */
	@FunctionalInterface
	public interface VariablePolymorphicFactory<V extends Variable> {
		V create(PolymorphicPlaceholder data, PlaceholderContext context, long expirationTime);
	}

	@FunctionalInterface
	public interface VariableToStringFactory<T> {
		String convert(T value);
	}

	@FunctionalInterface
	public interface VariableFromStringFactory<T> {
		T convert(String value);
	}

	/**
	 * The infos of the variable types whose values can be written as text and read back, by value
	 * class; the meta keywords convert between these types through the text form.
	 */
	@SuppressWarnings("rawtypes")
	public static final Map<Class, VariableInfo> variableInfoByValueClass = new LinkedHashMap<>();

	/**
	 * Adds the value under the lower-cased key unless the key is taken; returns whether it was
	 * added.
	 */
	public static <T> boolean registerOnMapUtil(Map<String, T> map, String key, T value) {
		// Null keys and null values are refused. Keys that differ only in case collide, so with
		// "Foo" and "foo" the first one registered wins.
		if (key == null || value == null) return false;
		return map.putIfAbsent(key.toLowerCase(Locale.ROOT), value) == null;
	}

	static {
		// This runs once, when the class is initialised, so only the types registered by then are
		// indexed.
		for (VariableInfo<?> info : VariableInfoRegistry.typeInfoRegistry.values()) {
			if (info.valueClass() != null && info.toStringFunction() != null && info.fromStringFunction() != null) {
				// A type is listed only if it has both text directions. A later type with the same
				// value class replaces the earlier one.
				variableInfoByValueClass.put(info.valueClass(), info);
			}
		}
	}

	private VariableUtils() {
	}
}
