package io.lumine.mythic.bukkit.utils.reflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads and writes non-public fields of one class by name. Fields named in the constructor are
 * looked up at once; others on first use. Names that a class does not have are only reported when
 * they are used.
 */
public class Reflector<T> {

	private final Class<T> clazz;
	/**
	 * ConcurrentHashMap can take lookups from several threads. It holds no null values, so a name
	 * that was not found is never cached.
	 */
	private final Map<String, Field> fields = new ConcurrentHashMap<>();

	public Reflector(Class<T> clazz, String... fields) {
		this.clazz = clazz;
		for (String name : fields) {
			final Field field = find(clazz, name);
			// Missing names are skipped here. getField searches for them again and throws only at
			// that point.
			if (field != null) this.fields.put(name, field);
		}
	}

	public Object get(Object instance, String field) {
		try {
			return getField(field).get(instance);
		} catch (IllegalAccessException ex) {
			throw new IllegalStateException("Unable to read field " + field + " of " + clazz.getName(), ex);
		}
	}

	public void set(Object instance, String field, Object value) {
		try {
			getField(field).set(instance, value);
		} catch (IllegalAccessException ex) {
			throw new IllegalStateException("Unable to write field " + field + " of " + clazz.getName(), ex);
		}
	}

	private Field getField(String name) {
		// computeIfAbsent stores nothing when find returns null, so an unknown name is searched
		// again on every call.
		final Field field = fields.computeIfAbsent(name, key -> find(clazz, key));
		if (field == null) throw new IllegalArgumentException("No field " + name + " in " + clazz.getName());
		return field;
	}

	/**
	 * Searches the class and its superclasses.
	 */
	private static Field find(Class<?> type, String name) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				// The nearest declaration wins: a subclass field hides a superclass field with the
				// same name.
				return AccessibleReflection.makeAccessible(c.getDeclaredField(name));
			} catch (NoSuchFieldException ignored) {
			}
		}
		return null;
	}

	/**
	 * Finds a declared constructor whose parameters match the given types, where a wrapper type
	 * also matches its primitive (Double.class finds a double parameter).
	 */
	public static Constructor<?> getConstructor(Class<?> clazz, Class<?>... parameterTypes) throws NoSuchMethodException {
		outer:
		for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
			final Class<?>[] params = constructor.getParameterTypes();
			if (params.length != parameterTypes.length) continue;
			for (int i = 0; i < params.length; i++) {
				if (!matches(params[i], parameterTypes[i])) continue outer;
			}
			return AccessibleReflection.makeAccessible(constructor);
		}
		throw new NoSuchMethodException("No constructor of " + clazz.getName() + " takes the given parameters");
	}

	private static boolean matches(Class<?> param, Class<?> given) {
		if (param.equals(given)) return true;
		// A primitive matches only its own wrapper, so Integer.class does not match a long
		// parameter.
		if (param.isPrimitive()) return wrap(param).equals(given);
		// A reference parameter accepts any subtype, so String.class matches an Object parameter.
		return param.isAssignableFrom(given);
	}

	private static Class<?> wrap(Class<?> primitive) {
		if (primitive == int.class) return Integer.class;
		if (primitive == double.class) return Double.class;
		if (primitive == float.class) return Float.class;
		if (primitive == long.class) return Long.class;
		if (primitive == boolean.class) return Boolean.class;
		if (primitive == short.class) return Short.class;
		if (primitive == byte.class) return Byte.class;
		if (primitive == char.class) return Character.class;
		// Only void.class reaches here, and it is never a parameter type.
		return Void.class;
	}
}
