package io.lumine.mythic.core.skills.variables;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import io.lumine.mythic.core.skills.variables.types.IntegerVariable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Overlay registry for loop iterations: pins the iteration variables
 * ({@code <interval>}, and {@code <itr>} as its alias) or a foreach variable
 * to fixed values, while every other read and write falls through to the
 * enclosing registry. It shares the enclosing registry's entry table.
 */
public class IterationVariableRegistry extends VariableRegistry {

	/** The pinned loop-iteration key set. */
	private static final Set<String> ITERATION_KEYS = Set.of("interval", "itr");

	private final VariableRegistry parent;
	private final Set<String> keys;
	private final ConcurrentHashMap<String, Variable> pinned;

	/**
	 * The entry table is shared with the parent, while pinned values live in a separate map.
	 */
	private IterationVariableRegistry(VariableRegistry parent, Set<String> keys, Map<String, Variable> values) {
		this.parent = parent;
		this.entries = parent.entries;
		this.keys = keys;
		this.pinned = new ConcurrentHashMap<>(values);
	}

	/**
	 * Creates an iteration registry over the given enclosing registry,
	 * pinning the iteration index under both {@code interval} and {@code itr}.
	 * @param enclosing The enclosing registry.
	 * @param iteration The iteration index.
	 * @return The iteration registry.
	 */
	public static IterationVariableRegistry ofIteration(VariableRegistry enclosing, int iteration) {
		// Both keys hold separate variables with the same index, so removing or changing one does
		// not affect the other.
		return of(enclosing, ITERATION_KEYS,
				Map.of("interval", new IntegerVariable(iteration),
						"itr", new IntegerVariable(iteration)));
	}

	/**
	 * Creates an iteration registry over the given enclosing registry,
	 * pinning one foreach variable for a list iteration.
	 * @param enclosing The enclosing registry.
	 * @param key The foreach variable key (e.g. {@code "k"}).
	 * @param value The current list element.
	 * @return The iteration registry.
	 */
	public static IterationVariableRegistry of(VariableRegistry enclosing, String key, Variable value) {
		return of(enclosing, Set.of(key), Map.of(key, value));
	}

	private static IterationVariableRegistry of(VariableRegistry enclosing, Set<String> keys, Map<String, Variable> values) {
		// Also write copies of the pinned values into the enclosing registry's entry table, where it
		// does not already hold that key.
		for (Map.Entry<String, Variable> entry : values.entrySet()) {
			// The enclosing table receives clones, so later changes to the pinned values do not
			// reach it.
			enclosing.entries.putIfAbsent(entry.getKey(), entry.getValue().clone());
		}

		return new IterationVariableRegistry(enclosing, keys, values);
	}

	@Override
	DeferredVariableRegistry.WriteLog deferredWrites() {
		return this.parent.deferredWrites();
	}

	@Override
	public void put(String key, Variable value) {
		// Keys that are not pinned pass straight through to the enclosing registry.
		if (!this.keys.contains(key)) {
			this.parent.put(key, value);
			return;
		}

		// A null value for a pinned key is rejected here; for other keys null checking is up to
		// the parent.
		Preconditions.checkNotNull(value);
		this.pinned.put(key, value);
	}

	@Override
    public void remove(String key) {
		if (this.keys.contains(key)) {
			// Removing a pinned key only clears the pin and never touches the parent, so reads of
			// that key then return null rather than the parent's value.
			this.pinned.remove(key);
		} else {
			this.parent.remove(key);
		}
	}

	@Override
    public boolean has(String key) {
	    return this.keys.contains(key) ? this.livePinned(key) != null : this.parent.has(key);
    }

	@Override
	public Variable get(String key) {
		return this.keys.contains(key) ? this.livePinned(key) : this.parent.get(key);
	}

	@Override
	public Variable getOrDefault(String key, Variable def) {
		if (!this.keys.contains(key)) {
			return this.parent.getOrDefault(key, def);
		}

		Variable var = this.livePinned(key);
		return var == null ? def : var;
	}

	@Override
    public ImmutableMap<String, Variable> asMap() {
	    HashMap<String, Variable> merged = new HashMap<>(this.parent.asMap());
		// Pinned keys always come from the pins, even when the parent holds them and the pin was
		// removed.
		merged.keySet().removeAll(this.keys);
		merged.putAll(this.pinned);
	    return ImmutableMap.copyOf(merged);
    }

	@Override
    public VariableRegistry clone() throws CloneNotSupportedException {
		VariableRegistry clone = new VariableRegistry();
	    for (Map.Entry<String, Variable> entry : this.asMap().entrySet()) {
			clone.entries.put(entry.getKey(), entry.getValue().clone());
		}
	    return clone;
    }

	private Variable livePinned(String key) {
		Variable var = this.pinned.get(key);
		// An expired pin is removed only if it is still the same instance, so a concurrent
		// replacement is kept.
		if (var != null && var.shouldExpire()) {
		    this.pinned.remove(key, var);
			return null;
	    }
		return var;
	}

}
