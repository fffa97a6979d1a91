/*
 * Holds named variables in a concurrent map and takes one reentrant lock around most reads and
 * writes. Expiry is lazy: get, getOrDefault and has drop an entry whose shouldExpire is true as
 * they read it, and clean or unload sweep the whole map. The typed getters accept keys of the form
 * name|default and convert between numeric and string variables, falling back to the default when
 * the name is absent or the type does not fit. clone deep-copies every variable and leaves the
 * copy without a deferred-write journal, which deferredWrites builds on demand.
 */
package io.lumine.mythic.core.skills.variables;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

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
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VariableRegistry implements Cloneable {

    /**
     * The map constructor replaces this with the caller's own map, not a copy, so later writes
     * reach that map.
     */
    protected Map<String, Variable> entries = Maps.newConcurrentMap();
    /**
     * Reentrant because putAll calls put while already holding it.
     */
    protected final transient ReentrantLock lock = new ReentrantLock();
    /**
     * Volatile so the double-checked creation in deferredWrites publishes a fully built journal to
     * other threads.
     */
    private transient volatile DeferredVariableRegistry.WriteLog deferredWrites;

    public VariableRegistry() {
    }

    /** The journal shared by the deferred registries over this one, created on first use. */
    DeferredVariableRegistry.WriteLog deferredWrites() {
        // The second null check inside the monitor stops two racing threads from each creating a
        // journal.
        if (deferredWrites == null) {
            synchronized (this) {
                if (deferredWrites == null) {
                    deferredWrites = new DeferredVariableRegistry.WriteLog();
                }
            }
        }
        return deferredWrites;
    }

    public VariableRegistry(Map<String, Variable> value) {
        Preconditions.checkNotNull(value);
        entries = value;
        // Drops entries that have already expired before the registry is used.
        clean();
    }

    public void put(String key, Variable value) {
        Preconditions.checkNotNull(key);
        Preconditions.checkNotNull(value);

        lock.lock();
        try {
            entries.put(key, value);
        } finally {
            lock.unlock();
        }
    }

    public void putAll(Map<String, ? extends Variable> value) {
        Preconditions.checkNotNull(value);

        lock.lock();
        try {
            // The lock stays held across the whole loop, so other lock holders see either none or
            // all of the batch.
            for (var entry : value.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        } finally {
            lock.unlock();
        }
    }

    public void remove(String key) {
        Preconditions.checkNotNull(key);

        lock.lock();
        try {
            entries.remove(key);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Side effect: an expired entry is removed here, so a later asMap no longer lists it.
     */
    public boolean has(String key) {
        Preconditions.checkNotNull(key);

        lock.lock();
        try {
            Variable var = entries.getOrDefault(key, null);
            if (var != null && !var.shouldExpire()) {
                return true;
            }

            entries.remove(key);
            return false;
        } finally {
            lock.unlock();
        }
    }

    public Variable get(String key) {
        Preconditions.checkNotNull(key);

        lock.lock();
        try {
            Variable var = entries.getOrDefault(key, null);
            if (var != null && !var.shouldExpire()) {
                return var;
            }

            entries.remove(key);
            return null;
        } finally {
            lock.unlock();
        }
    }

    public Variable getOrDefault(String key, Variable def) {
        Preconditions.checkNotNull(key);

        lock.lock();
        try {
            Variable var = entries.getOrDefault(key, null);
            if (var != null && !var.shouldExpire()) {
                return var;
            }

            entries.remove(key);
            return def;
        } finally {
            lock.unlock();
        }
    }

    public void putInt(String key, int value) {
        put(key, new IntegerVariable(value));
    }

    /**
     * A key like hp|5 reads variable hp with default 5. split with limit -1 keeps a trailing empty
     * part, so hp| yields an empty default that fails to parse and leaves 0. Only the first two
     * parts count: a|1|2 gives key a and default 1. A float 7.9 is cast to 7, truncating toward
     * zero. A string value "12" gives 12, while "abc" or a variable of another type gives the
     * default.
     */
    public int getInt(String key) {
        int def = 0;
        if (key.contains("|")) {
            String[] split = key.split("\\|", -1);
            key = split[0];
            try {
                // NumberFormatException is a subclass of IllegalArgumentException, so a bad
                // default is ignored here.
                def = Integer.valueOf(split[1]);
            } catch (IllegalArgumentException ignore) {
            }
        }

        Variable var = get(key);
        if (var == null) {
            return def;
        }

        if (var instanceof IntegerVariable integerVariable) {
            return integerVariable.getValue();
        }

        if (var instanceof FloatVariable floatVariable) {
            return (int) floatVariable.getValue();
        }

        if (var instanceof DoubleVariable doubleVariable) {
            return (int) doubleVariable.getValue();
        }

        if (var instanceof StringVariable stringVariable) {
            try {
                String value = stringVariable.getValue();
                return Integer.valueOf(value);
            } catch (Exception ignored) {
            }
        }

        return def;
    }

    public void putString(String key, String value) {
        put(key, new StringVariable(value));
    }

    /**
     * Any variable type is returned through its toString. A key of name| gives an empty default
     * rather than UNDEFINED.
     */
    public String getString(String key) {
        String def = "UNDEFINED";
        if (key.contains("|")) {
            String[] split = key.split("\\|", -1);
            key = split[0];
            def = split[1];
        }

        Variable var = get(key);
        if (var == null) {
            return def;
        }

        return var.toString();
    }
    
    /**
     * The identifier carries its own default, so no pipe parsing happens here.
     */
    @Nullable
    public String getString(@NotNull VariableIdentifier id) {
    	Variable var = get(id.name());
    	if(var != null) return var.toString();
    	return id.defaultValue();
    }

    public void putFloat(String key, float value) {
        put(key, new FloatVariable(value));
    }

    /**
     * Same key|default parsing as getInt. Integers widen to float, and doubles are narrowed with a
     * cast.
     */
    public float getFloat(String key) {
        float def = 0.0f;
        if (key.contains("|")) {
            String[] split = key.split("\\|", -1);
            key = split[0];
            try {
                def = Float.valueOf(split[1]);
            } catch (IllegalArgumentException ignore) {
            }
        }

        Variable var = get(key);
        if (var == null) {
            return def;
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
                return Float.valueOf(value);
            } catch (Exception ignored) {
            }
        }

        return def;
    }

    public void putDouble(String key, double value) {
        put(key, new DoubleVariable(value));
    }

    /**
     * Same key|default parsing as getInt. Integer and float values widen to double without loss.
     */
    public double getDouble(String key) {
        double def = 0.0;
        if (key.contains("|")) {
            String[] split = key.split("\\|", -1);
            key = split[0];
            try {
                def = Double.valueOf(split[1]);
            } catch (IllegalArgumentException ignore) {
            }
        }

        Variable var = get(key);
        if (var == null) {
            return def;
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
                return Double.valueOf(value);
            } catch (Exception ignored) {
            }
        }

        return def;
    }

    public void putLocation(String key, AbstractLocation value) {
        put(key, new LocationVariable(value));
    }

    /**
     * Returns null both when the name is absent and when it holds a variable of another type.
     */
    public AbstractLocation getLocation(String key) {
    	Variable var = get(key);
    	if (var == null) {
    	    return null;
    	}
    	
    	if(var instanceof LocationVariable locationVariable) {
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

    /**
     * Snapshot taken under the lock. Expired entries that have not yet been read or cleaned are
     * still included.
     */
    public ImmutableMap<String, Variable> asMap() {
        lock.lock();
        try {
            return ImmutableMap.copyOf(entries);
        } finally {
            lock.unlock();
        }
    }

    public void clean() {
        lock.lock();
        try {
            entries.values().removeIf(o -> o.shouldExpire());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Keeps only entries whose shouldSave is true, whether or not they have expired.
     */
    public void unload() {
        lock.lock();
        try {
            entries.values().removeIf(o -> !o.shouldSave());
        } finally {
            lock.unlock();
        }
    }

    @Override
    public VariableRegistry clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so entries is replaced with a fresh map before any
        // copying. deferredWrites is reset so the copy does not share this registry's journal.
        VariableRegistry clone = (VariableRegistry) super.clone();
        clone.entries = Maps.newConcurrentMap();
        clone.deferredWrites = null;

        for (Map.Entry<String, Variable> entry : entries.entrySet()) {
            // Each variable is cloned, so later changes to a value in the copy do not affect this
            // registry.
            Variable newVar = entry.getValue().clone();
            clone.entries.put(entry.getKey(), newVar);
        }

        return clone;
    }

}
