package io.lumine.mythic.bukkit.utils.serialize;

import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * A value that may be absent, used like {@link java.util.Optional}: {@link #of} takes a value
 * that must not be null, {@link #ofNullable} treats null as absent.
 */
public final class Optl<T> {

	/**
	 * The one shared empty instance; empty() and ofNullable(null) both return it.
	 */
	private static final Optl<?> EMPTY = new Optl<>(null);

	@SuppressWarnings("unchecked")
	public static <T> Optl<T> empty() {
		return (Optl<T>) EMPTY;
	}

	public static <T> Optl<T> of(T value) {
		// A null value throws here rather than giving an empty Optl.
		return new Optl<>(Objects.requireNonNull(value, "value"));
	}

	public static <T> Optl<T> ofNullable(T value) {
		return value == null ? empty() : new Optl<>(value);
	}

	private final T value;

	private Optl(T value) {
		this.value = value;
	}

	/**
	 * @throws NoSuchElementException when no value is present
	 */
	public T get() {
		if (this.value == null) {
			throw new NoSuchElementException("No value present");
		}
		return this.value;
	}

	public boolean isPresent() {
		return this.value != null;
	}

	public boolean isEmpty() {
		return this.value == null;
	}

	@Override
	public boolean equals(Object obj) {
		// Every empty Optl equals every other empty Optl. Present values are compared with their
		// own equals.
		return obj instanceof Optl<?> other && Objects.equals(this.value, other.value);
	}

	@Override
	public int hashCode() {
		// An empty Optl hashes to 0, consistent with equals.
		return Objects.hashCode(this.value);
	}

	@Override
	public String toString() {
		return this.value == null ? "Optl.empty" : "Optl[" + this.value + "]";
	}
}
