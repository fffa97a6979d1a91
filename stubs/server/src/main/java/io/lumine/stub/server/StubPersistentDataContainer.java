// Stand-in for the server API (PersistentDataContainer): the primitive values by key, in memory.
package io.lumine.stub.server;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class StubPersistentDataContainer implements PersistentDataContainer {

    private static final PersistentDataAdapterContext CONTEXT = StubPersistentDataContainer::new;

    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        if (key == null || type == null || value == null) {
            throw new IllegalArgumentException("The key, type and value cannot be null");
        }
        P primitive = type.toPrimitive(value, CONTEXT);
        // Only the class is checked here, while the server also rejects primitive types it cannot
        // store as NBT tags; this stub keeps such values as they are.
        if (!type.getPrimitiveType().isInstance(primitive)) {
            throw new IllegalArgumentException("The value " + primitive + " is not a " + type.getPrimitiveType().getName());
        }
        values.put(key, copy(primitive));
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        return value != null && type.getPrimitiveType().isInstance(value);
    }

    @Override
    public boolean has(NamespacedKey key) {
        return values.containsKey(key);
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        if (value == null) {
            return null;
        }
        if (!type.getPrimitiveType().isInstance(value)) {
            throw new IllegalArgumentException("The found tag instance (" + value.getClass().getSimpleName() + ") cannot store " + type.getPrimitiveType().getSimpleName());
        }
        return type.fromPrimitive(type.getPrimitiveType().cast(copy(value)), CONTEXT);
    }

    @Override
    public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
        C value = get(key, type);
        return value != null ? value : defaultValue;
    }

    @Override
    public Set<NamespacedKey> getKeys() {
        return new LinkedHashSet<>(values.keySet());
    }

    @Override
    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public void copyTo(PersistentDataContainer other, boolean replace) {
        StubPersistentDataContainer target = (StubPersistentDataContainer) other;
        for (Map.Entry<NamespacedKey, Object> entry : values.entrySet()) {
            if (replace || !target.values.containsKey(entry.getKey())) {
                target.values.put(entry.getKey(), copy(entry.getValue()));
            }
        }
    }

    @Override
    public PersistentDataAdapterContext getAdapterContext() {
        return CONTEXT;
    }

    Map<NamespacedKey, Object> raw() {
        return values;
    }

    /** A deep copy, for cloning the holder. */
    public StubPersistentDataContainer copy() {
        StubPersistentDataContainer copy = new StubPersistentDataContainer();
        copyTo(copy, true);
        return copy;
    }

    private static Object copy(Object value) {
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        } else if (value instanceof int[]) {
            return ((int[]) value).clone();
        } else if (value instanceof long[]) {
            return ((long[]) value).clone();
        } else if (value instanceof StubPersistentDataContainer) {
            return ((StubPersistentDataContainer) value).copy();
        } else if (value instanceof PersistentDataContainer[]) {
            PersistentDataContainer[] array = ((PersistentDataContainer[]) value).clone();
            for (int i = 0; i < array.length; i++) {
                array[i] = (PersistentDataContainer) copy(array[i]);
            }
            return array;
        }
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StubPersistentDataContainer)) {
            return false;
        }
        Map<NamespacedKey, Object> other = ((StubPersistentDataContainer) obj).values;
        if (!values.keySet().equals(other.keySet())) {
            return false;
        }
        for (Map.Entry<NamespacedKey, Object> entry : values.entrySet()) {
            if (!Objects.deepEquals(entry.getValue(), other.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (Map.Entry<NamespacedKey, Object> entry : values.entrySet()) {
            hash += entry.getKey().hashCode() ^ java.util.Arrays.deepHashCode(new Object[] {entry.getValue()});
        }
        return hash;
    }

    @Override
    public String toString() {
        return "PersistentDataContainer" + values.keySet();
    }
}
