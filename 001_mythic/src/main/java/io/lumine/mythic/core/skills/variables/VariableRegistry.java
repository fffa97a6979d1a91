/*
 * Stores named variables in a concurrent map and offers typed put and get helpers over it. Expired
 * variables are dropped lazily when read through has, get or getOrDefault, and in bulk by clean;
 * unload keeps only variables marked for saving. The numeric and string getters accept a key of
 * the form name|default, use the text after the pipe as the fallback, and convert stored integer,
 * float, double or string values where they can. Subclasses may override put, putAll, remove and
 * clean to wrap writes.
 */
package io.lumine.mythic.core.skills.variables;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.core.skills.variables.types.AbstractVariable;
import io.lumine.mythic.core.skills.variables.types.DoubleVariable;
import io.lumine.mythic.core.skills.variables.types.FloatVariable;
import io.lumine.mythic.core.skills.variables.types.IntegerVariable;
import io.lumine.mythic.core.skills.variables.types.LocationVariable;
import io.lumine.mythic.core.skills.variables.types.StringVariable;
import io.lumine.mythic.core.skills.variables.types.VectorVariable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VariableRegistry implements Cloneable {

    /**
     * Protected so subclasses write to it directly; the map constructor and clone replace it
     * outright.
     */
    protected ConcurrentHashMap<String, Variable> entries = new ConcurrentHashMap<>();

    public VariableRegistry() {
        super();
    }

    public VariableRegistry(Map<String, Variable> value) {
        Preconditions.checkNotNull(value);
        this.entries = new ConcurrentHashMap<>(value);
        // Drops entries already expired; this runs inside the constructor, so an overriding clean
        // in a subclass sees its own fields still unset.
        clean();
    }

    public void put(String key, Variable value) {
        Preconditions.checkNotNull(key);
        Preconditions.checkNotNull(value);
        entries.put(key, value);
    }

    public void putAll(Map<String, ? extends Variable> value) {
        Preconditions.checkNotNull(value);
        for (Map.Entry<String, ? extends Variable> entry : value.entrySet()) {
            // Goes through put, so a subclass override of put applies to each entry.
            put(entry.getKey(), entry.getValue());
        }
    }

    public void remove(String key) {
        Preconditions.checkNotNull(key);
        entries.remove(key);
    }

    public boolean has(String key) {
        Preconditions.checkNotNull(key);
        Variable var = entries.get(key);
        if (var == null)
            return false;
        if (var.shouldExpire()) {
            // The two-argument remove deletes only if the key still maps to this same expired
            // instance, so a fresh value stored by another thread meanwhile is kept.
            entries.remove(key, var);
            return false;
        }
        return true;
    }

    public Variable get(String key) {
        Preconditions.checkNotNull(key);
        Variable var = entries.get(key);
        if (var == null)
            return null;
        if (var.shouldExpire()) {
            entries.remove(key, var);
            return null;
        }
        return var;
    }

    public Variable getOrDefault(String key, Variable def) {
        Preconditions.checkNotNull(key);
        Variable var = entries.get(key);
        if (var == null)
            return (def);
        if (var.shouldExpire()) {
            entries.remove(key, var);
            return (def);
        }
        return var;
    }

    public void putInt(String key, int value) {
        put(key, new IntegerVariable(value));
    }

    /**
     * Example: "kills|5" looks up kills and returns 5 if absent; "kills|5|x" uses only the text
     * between the first two pipes, so the default is still 5. A default that fails to parse, such
     * as "kills|abc", leaves it at 0.
     */
    public int getInt(String key) {
        int def = 0;

        int pipe = key.indexOf('|');
        if (pipe >= 0) {
            int pipe2 = key.indexOf('|', pipe + 1);
            String defStr = pipe2 < 0 ? key.substring(pipe + 1) : key.substring(pipe + 1, pipe2);
            key = key.substring(0, pipe);
            try {
                // NumberFormatException extends IllegalArgumentException, so a bad default is
                // caught here.
                def = Integer.parseInt(defStr);
            } catch (IllegalArgumentException ignored) {
            }
        }

        Variable var = get(key);

        if (var == null) {
            return (def);
        }

        if (var instanceof IntegerVariable integerVariable) {
            return integerVariable.getValue();
        }
        if (var instanceof FloatVariable floatVariable) {
            // Casting truncates toward zero: 3.9 gives 3 and -3.9 gives -3; values beyond int
            // range saturate at Integer.MIN_VALUE or MAX_VALUE.
            return (int) floatVariable.getValue();
        }
        if (var instanceof DoubleVariable doubleVariable) {
            return (int) doubleVariable.getValue();
        }
        if (var instanceof StringVariable stringVariable) {
            try {
                String value = stringVariable.getValue();
                // "12" parses, but "12.5" or plain text fails and falls through to the default, as
                // do location, vector and any other types.
                return Integer.parseInt(value);
            } catch (Exception ignored) {
            }
        }
        return def;
    }

    public void putString(String key, String value) {
        put(key, new StringVariable(value));
    }

    /**
     * Unlike the numeric getters, the default is the raw text after the pipe, or "UNDEFINED" when
     * there is no pipe; "name|Steve" returns Steve when name is absent. A stored variable of any
     * type is rendered by its toString.
     */
    public String getString(String key) {
        String def = "UNDEFINED";

        int pipe = key.indexOf('|');
        if (pipe >= 0) {
            int pipe2 = key.indexOf('|', pipe + 1);
            def = pipe2 < 0 ? key.substring(pipe + 1) : key.substring(pipe + 1, pipe2);
            key = key.substring(0, pipe);
        }

        Variable var = get(key);

        if (var == null) {
            return (def);
        }

        return var.toString();
    }

    @Nullable
    public String getString(@NotNull VariableIdentifier id) {
        // Returns null, not "UNDEFINED", when the variable is missing and the identifier has no
        // default.
        Variable var = get(id.name());
        if (var != null) {
            return var.toString();
        }
        return id.defaultValue();
    }

    public void putFloat(String key, float value) {
        put(key, new FloatVariable(value));
    }

    /**
     * Parses the key the same way as getInt, defaulting to 0 when there is no default or it fails
     * to parse; integers widen, and doubles narrow to float precision.
     */
    public float getFloat(String key) {
        float def = 0;

        int pipe = key.indexOf('|');
        if (pipe >= 0) {
            int pipe2 = key.indexOf('|', pipe + 1);
            String defStr = pipe2 < 0 ? key.substring(pipe + 1) : key.substring(pipe + 1, pipe2);
            key = key.substring(0, pipe);
            try {
                def = Float.parseFloat(defStr);
            } catch (IllegalArgumentException ignored) {
            }
        }

        Variable var = get(key);

        if (var == null) {
            return (def);
        }

        if (var instanceof IntegerVariable integerVariable) {
            return integerVariable.getValue();
        }
        if (var instanceof FloatVariable floatVariable) {
            return floatVariable.getValue();
        }
        if (var instanceof DoubleVariable doubleVariable) {
            return (float) doubleVariable.getValue();
        }
        if (var instanceof StringVariable stringVariable) {
            try {
                String value = stringVariable.getValue();
                return Float.parseFloat(value);
            } catch (Exception ignored) {
            }
        }
        return def;
    }

    public void putDouble(String key, double value) {
        put(key, new DoubleVariable(value));
    }

    /**
     * Same key parsing as getInt; every numeric type widens to double, so 3.9 stays 3.9 instead of
     * truncating.
     */
    public double getDouble(String key) {
        double def = 0d;

        int pipe = key.indexOf('|');
        if (pipe >= 0) {
            int pipe2 = key.indexOf('|', pipe + 1);
            String defStr = pipe2 < 0 ? key.substring(pipe + 1) : key.substring(pipe + 1, pipe2);
            key = key.substring(0, pipe);
            try {
                def = Double.parseDouble(defStr);
            } catch (IllegalArgumentException ignored) {
            }
        }

        Variable var = get(key);
        if (var == null) {
            return (def);
        }
        if (var instanceof IntegerVariable integerVariable) {
            return integerVariable.getValue();
        }
        if (var instanceof FloatVariable floatVariable) {
            return floatVariable.getValue();
        }
        if (var instanceof DoubleVariable doubleVariable) {
            return doubleVariable.getValue();
        }
        if (var instanceof StringVariable stringVariable) {
            try {
                String value = stringVariable.getValue();
                return Double.parseDouble(value);
            } catch (Exception ignored) {
            }
        }
        return def;
    }

    public void putLocation(String key, AbstractLocation value) {
        put(key, new LocationVariable(value));
    }

    /**
     * Returns null both when the key is missing and when it holds a non-location variable; a pipe
     * in the key is looked up literally, since no default is parsed here.
     */
    public AbstractLocation getLocation(String key) {
        Variable var = get(key);
        if (var == null) {
            return null;
        }
        if (var instanceof LocationVariable locationVariable) {
            return locationVariable.getValue();
        }
        return null;
    }

    public void putVector(String key, AbstractVector value) {
        put(key, new VectorVariable(value));
    }

    public void putObject(String key, Object value) {
        put(key, new AbstractVariable(value));
    }

    public ImmutableMap<String, Variable> asMap() {
        // A snapshot: later changes to the registry do not show in it, and expired entries not yet
        // removed are included.
        return ImmutableMap.copyOf(entries);
    }

    public void clean() {
        // Removes every expired variable at once, whereas the getters drop only the one they read.
        entries.values().removeIf(o -> o.shouldExpire());
    }

    public void unload() {
        // Leaves only variables whose shouldSave is true.
        entries.values().removeIf(o -> !o.shouldSave());
    }

    @Override
    public VariableRegistry clone() throws CloneNotSupportedException {
        // Object.clone copies fields by reference, so without the new map below the clone would
        // share entries with this registry; other fields, such as a subclass's lock and player
        // data, stay shared.
        VariableRegistry clone = (VariableRegistry) super.clone();

        // Deep copy the variables
        clone.entries = new ConcurrentHashMap<>();
        for (var entry : entries.entrySet()) {
            // Each variable is cloned as well, so the copy holds its own Variable objects.
            var newVar = entry.getValue().clone();
            clone.entries.put(entry.getKey(), newVar);
        }

        return clone;
    }
}
