/*
 * Stores named skill variables in a string-keyed map guarded by one ReentrantLock, with typed
 * helpers that wrap raw values into Variable subclasses on write and convert between number and
 * string forms on read. Expired entries are dropped lazily: each read through has, get or
 * getOrDefault removes a key whose variable reports shouldExpire, while clean sweeps them all at
 * once. The typed getters accept a key of the form "name|fallback" and split off the fallback
 * before the lookup. unload keeps only entries whose variables report shouldSave, and clone builds
 * a separate registry filled with per-variable clones.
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

/**
 * Variable registry
 *
 */
public class VariableRegistry implements Cloneable {

    /**
     * Concurrent by default; the constructor that takes a map keeps the caller's map itself as the
     * store instead.
     */
    private Map<String, Variable> entries = Maps.newConcurrentMap();
    /**
     * Reentrant so putAll can call put while already holding it; transient keeps it out of the
     * serialized form.
     */
    private transient final ReentrantLock lock = new ReentrantLock();

    public VariableRegistry() {
    	
    }
    
    /**
     * Adopts the given map as the backing store and immediately drops entries whose variables
     * report shouldExpire; a null map fails the precondition with a NullPointerException.
     */
    public VariableRegistry(Map<String, Variable> value) {
        Preconditions.checkNotNull(value);
        this.entries = value;
        clean(); // Clean to remove expired entries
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
            // put takes the same lock again, which the reentrant lock allows, so the whole batch
            // is written without other locked operations interleaving.
            for (Map.Entry<String, ? extends Variable> entry : value.entrySet()) {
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
            this.entries.remove(key);
        } finally {
        	lock.unlock();
        }
    }

    public boolean has(String key) {
        Preconditions.checkNotNull(key);
        lock.lock();
        try {
        	Variable var = entries.getOrDefault(key, null);
        	// An expired variable is removed on the spot, so a key reads as absent once it has
        	// expired; removing an absent key changes nothing.
        	if (var == null || var.shouldExpire()) {
        		entries.remove(key);
        		return false;
        	}
            return true;
        } finally {
        	lock.unlock();
        }
    }

    public Variable get(String key) {
        Preconditions.checkNotNull(key);
        lock.lock();
        try {
        	Variable var = entries.getOrDefault(key, null);
        	if (var == null || var.shouldExpire()) {
        		entries.remove(key);
        		return null;
        	}
            return var;
        } finally {
        	lock.unlock();
        }
    }

    /**
     * Same expiry rule as get, but hands back def instead of null; def itself is never stored.
     */
    public Variable getOrDefault(String key, Variable def) {
        Preconditions.checkNotNull(key);
        lock.lock();
        try {
        	Variable var = entries.getOrDefault(key, null);
        	if (var == null || var.shouldExpire()) {
        		entries.remove(key);
        		return def;
        	}
            return var;
        } finally {
        	lock.unlock();
        }
    }
    

    public void putInt(String key, int value) {
        put(key, new IntegerVariable(value));
    }
    
    public int getInt(String key) {
		int def = 0;
		// A key like "mana|5" looks up "mana" with fallback 5; an empty or non-integer fallback
		// throws NumberFormatException, an IllegalArgumentException, so the fallback stays 0.
		if (key.contains("|")) {
			String[] split = key.split("\\|", -1);
			key = split[0];
			try {
				def = Integer.valueOf(split[1]);
			} catch (IllegalArgumentException e) {
			}
		}
		Variable var = get(key);

		// Float and double values are truncated toward zero by the cast, so 12.7 gives 12 and -3.9
		// gives -3; a string is parsed, so "12.5" or any other unparsable text yields the
		// fallback, as does any other variable type.
		if (var == null) {
			return def;
		} else if (var instanceof IntegerVariable) {
			return ((IntegerVariable) var).getValue();
		} else if (var instanceof FloatVariable) {
			return (int) ((FloatVariable) var).getValue();
		} else if (var instanceof DoubleVariable) {
			return (int) ((DoubleVariable) var).getValue();
		} else if (var instanceof StringVariable) {
			try {
				String value = ((StringVariable) var).getValue();
				return Integer.valueOf(value);
			} catch (Exception e) {
				return def;
			}
		} else {
			return def;
		}
	}

    public void putString(String key, String value) {
        put(key, new StringVariable(value));
    }
    
    public String getString(String key) {
        // Without a "|" fallback a missing string variable reads as "UNDEFINED"; "name|" falls
        // back to an empty string.
        String def = "UNDEFINED";
		// Only the text between the first and second "|" becomes the fallback, so "name|a|b" falls
		// back to "a"; the limit of -1 keeps an empty trailing part.
		if (key.contains("|")) {
			String[] split = key.split("\\|", -1);
			key = split[0];
			def = split[1];
		}
		Variable var = get(key);
		if (var == null) {
			return def;
		} else if (var instanceof StringVariable) {
			return ((StringVariable) var).getValue();
		} else if (var instanceof IntegerVariable) {
        	return String.valueOf(((IntegerVariable) var).getValue());
        } else if (var instanceof FloatVariable) {
        	return String.valueOf(((FloatVariable) var).getValue());
        } else if (var instanceof DoubleVariable) {
        	return String.valueOf(((DoubleVariable) var).getValue());
        } else {
            return var.toString();
		}
	}
    
    public void putFloat(String key, float value) {
        put(key, new FloatVariable(value));
    }

    /**
     * Same "name|fallback" parsing as getInt; a double or a large integer is narrowed to float and
     * may lose precision.
     */
    public float getFloat(String key) {
        float def = 0;
		if (key.contains("|")) {
			String[] split = key.split("\\|", -1);
			key = split[0];
			try {
				def = Float.valueOf(split[1]);
			} catch (IllegalArgumentException e) {
			}
		}
		Variable var = get(key);

		if (var == null) {
			return def;
		} else if (var instanceof IntegerVariable) {
			return (float) ((IntegerVariable) var).getValue();
		} else if (var instanceof FloatVariable) {
			return ((FloatVariable) var).getValue();
		} else if (var instanceof DoubleVariable) {
			return (float) ((DoubleVariable) var).getValue();
		} else if (var instanceof StringVariable) {
			try {
				String value = ((StringVariable) var).getValue();
				return Float.valueOf(value);
			} catch (Exception e) {
				return def;
			}
		} else {
			return def;
		}
	}

    public void putDouble(String key, double value) {
        put(key, new DoubleVariable(value));
    }

    /**
     * Mirrors getFloat with double parsing; integer and float values widen to double without
     * truncation.
     */
    public double getDouble(String key) {
        double def = 0;
		if (key.contains("|")) {
			String[] split = key.split("\\|", -1);
			key = split[0];
			try {
				def = Double.valueOf(split[1]);
			} catch (IllegalArgumentException e) {
			}
		}
		Variable var = get(key);

		if (var == null) {
			return def;
		} else if (var instanceof IntegerVariable) {
			return (double) ((IntegerVariable) var).getValue();
		} else if (var instanceof FloatVariable) {
			return (double) ((FloatVariable) var).getValue();
		} else if (var instanceof DoubleVariable) {
			return ((DoubleVariable) var).getValue();
		} else if (var instanceof StringVariable) {
			try {
				String value = ((StringVariable) var).getValue();
				return Double.valueOf(value);
			} catch (Exception e) {
				return def;
			}
		} else {
			return def;
		}
	}
    
    public void putLocation(String key, AbstractLocation value) {
    	put(key, new LocationVariable(value));
    }
    
    public void putVector(String key, AbstractVector value) {
    	put(key, new VectorVariable(value));
    }
    
    /**
     * Wraps any object in a plain AbstractVariable; the numeric getters return their fallback for
     * it, and getString uses its toString.
     */
    public void putObject(String key, Object value) {
    	put(key, new AbstractVariable(value));
    }

    /**
     * Snapshot copy taken under the lock, so later puts and removals do not show up in it; expired
     * entries not yet swept are included.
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
    		// removeIf on the values view removes the matching map entries as well.
    		entries.values().removeIf(o -> o.shouldExpire());
    	} finally {
    		lock.unlock();
    	}
    }
    
    public void unload() {
    	lock.lock();
    	try {
    		// Inverse of the filter in clean: anything not marked for saving is dropped, whether
    		// it has expired or not.
    		entries.values().removeIf(o -> !o.shouldSave());
    	} finally {
    		lock.unlock();
    	}
    }

    @Override
    public VariableRegistry clone() throws CloneNotSupportedException {
		// The shallow copy from super.clone would share the entries map, so a fresh HashMap is
		// filled with a clone of each variable; entries are copied whether or not they have
		// expired.
		VariableRegistry clone = (VariableRegistry) super.clone();
    	
		clone.entries = Maps.newHashMap();
		for (Map.Entry<String, Variable> entry : this.entries.entrySet()) {
			Variable newVar = entry.getValue().clone();
			clone.entries.put(entry.getKey(), newVar);
		}

		return clone;

    }

}
