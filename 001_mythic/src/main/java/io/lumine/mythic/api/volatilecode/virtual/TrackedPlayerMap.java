/*
 * Maps players to a boolean flag using two parallel arrays, plus a hash index from each player to
 * its array slot, so lookup, insert and removal each cost one hash probe. For every slot i below
 * count, keys[i] and vals[i] form one entry and index maps keys[i] to i; every mutating method
 * updates all three together. Removal moves the last entry into the freed slot, so iteration order
 * changes after removals. The package-private addIfAbsent and retainViewers let same-package code
 * add players with a false flag and drop players missing from a viewer collection. A null value is
 * always stored as false.
 */
package io.lumine.mythic.api.volatilecode.virtual;

import io.lumine.mythic.api.adapters.AbstractPlayer;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public final class TrackedPlayerMap extends AbstractMap<AbstractPlayer, Boolean> {

    /**
     * Only the first count slots are live; slots at count and above are null, so removed players
     * are not held by the array.
     */
    AbstractPlayer[] keys;
    boolean[]        vals;
    int              count;
    private final Object2IntOpenHashMap<AbstractPlayer> index = new Object2IntOpenHashMap<>();

    public TrackedPlayerMap() {
        this.keys = new AbstractPlayer[8];
        this.vals = new boolean[8];
        // -1 marks a key that is not present
        index.defaultReturnValue(-1);
    }

    private void ensureCapacity(int min) {
        if (min <= keys.length) return;
        // Capacity doubles, or grows straight to min if doubling is too small; for example, length
        // 8 with min 9 gives 16. Only the count live entries are copied.
        int cap = keys.length << 1;
        if (cap < min) cap = min;
        AbstractPlayer[] nk = new AbstractPlayer[cap];
        boolean[] nv = new boolean[cap];
        System.arraycopy(keys, 0, nk, 0, count);
        System.arraycopy(vals, 0, nv, 0, count);
        keys = nk;
        vals = nv;
    }

    // Removes by moving the last entry into the freed slot
    private void removeAt(int p) {
        AbstractPlayer removed = keys[p];
        // Example: with count 5, removing slot 1 moves keys[4] into slot 1 and re-indexes it to 1,
        // then count becomes 4 and slot 4 is nulled. When p is already the last slot, no entry
        // moves.
        int last = --count;
        if (p != last) {
            AbstractPlayer moved = keys[last];
            keys[p] = moved;
            vals[p] = vals[last];
            index.put(moved, p);
        }
        keys[last] = null;
        index.removeInt(removed);
    }

    void addIfAbsent(AbstractPlayer key) {
        // A key that is already present keeps its current flag.
        if (index.getInt(key) >= 0) return;
        ensureCapacity(count + 1);
        keys[count] = key;
        vals[count] = false;
        index.put(key, count);
        count++;
    }

    void retainViewers(Collection<AbstractPlayer> viewers) {
        // i advances only when the entry is kept, because removeAt pulls the last entry into slot
        // i and that entry still needs checking.
        for (int i = 0; i < count; ) {
            if (!viewers.contains(keys[i])) {
                removeAt(i);
            } else {
                i++;
            }
        }
    }

    @Override
    public Boolean put(AbstractPlayer key, Boolean value) {
        // A null or false value stores false. The old flag is returned for an existing key; null
        // is returned only when the key was newly added.
        boolean v = value != null && value;
        int p = index.getInt(key);
        if (p >= 0) {
            boolean old = vals[p];
            vals[p] = v;
            return old;
        }
        ensureCapacity(count + 1);
        keys[count] = key;
        vals[count] = v;
        index.put(key, count);
        count++;
        return null;
    }

    @Override
    public Boolean putIfAbsent(AbstractPlayer key, Boolean value) {
        int p = index.getInt(key);
        // An existing key keeps its flag even if value differs, and that existing flag is
        // returned.
        if (p >= 0) return vals[p];
        ensureCapacity(count + 1);
        keys[count] = key;
        vals[count] = value != null && value;
        index.put(key, count);
        count++;
        return null;
    }

    @Override
    public Boolean get(Object key) {
        // A key that is not an AbstractPlayer throws ClassCastException here instead of returning
        // null.
        int p = index.getInt((AbstractPlayer) key);
        return p >= 0 ? vals[p] : null;
    }

    @Override
    public boolean containsKey(Object key) {
        return index.getInt((AbstractPlayer) key) >= 0;
    }

    @Override
    public Boolean remove(Object key) {
        int p = index.getInt((AbstractPlayer) key);
        if (p < 0) return null;
        boolean old = vals[p];
        removeAt(p);
        return old;
    }

    @Override
    public void clear() {
        // Only the live slots are nulled; the arrays keep their current capacity.
        for (int i = 0; i < count; i++) keys[i] = null;
        count = 0;
        index.clear();
    }

    @Override
    public int size() {
        return count;
    }

    @Override
    public boolean isEmpty() {
        return count == 0;
    }

    @Override
    public Set<AbstractPlayer> keySet() {
        // The view reads count and keys directly, so it reflects later changes to the map.
        return new AbstractSet<>() {
            @Override
            public int size() { return count; }
            @Override
            public boolean contains(Object o) { return containsKey(o); }
            @Override
            public Iterator<AbstractPlayer> iterator() {
                return new Iterator<>() {

                    int i = 0;

                    @Override
                    public boolean hasNext() {
                        return i < count;
                    }

                    @Override
                    public AbstractPlayer next() {
                        if (i >= count) throw new NoSuchElementException();
                        return keys[i++];
                    }

                    @Override
                    public void remove() {
                        if (i <= 0) throw new IllegalStateException();
                        // Steps i back onto the removed slot, because removeAt fills it with the
                        // former last entry, which the iterator has not returned yet.
                        removeAt(--i);
                    }
                };
            }
        };
    }

    @Override
    public Set<Map.Entry<AbstractPlayer, Boolean>> entrySet() {
        return new AbstractSet<>() {
            @Override
            public int size() {
                return count;
            }

            @Override
            public Iterator<Map.Entry<AbstractPlayer, Boolean>> iterator() {
                return new Iterator<>() {
                    int i = 0;

                    @Override
                    public boolean hasNext() {
                        return i < count;
                    }

                    @Override
                    public Map.Entry<AbstractPlayer, Boolean> next() {
                        if (i >= count) throw new NoSuchElementException();
                        int idx = i++;
                        // The entry holds a slot number, not the key, so it reads whatever
                        // occupies that slot at the time of each call.
                        return new Entry(idx);
                    }

                    @Override
                    public void remove() {
                        if (i <= 0) throw new IllegalStateException();
                        removeAt(--i);
                    }
                };
            }
        };
    }

    private final class Entry implements Map.Entry<AbstractPlayer, Boolean> {
        private final int idx;
        Entry(int idx) { this.idx = idx; }

        @Override
        public AbstractPlayer getKey() {
            return keys[idx];
        }

        @Override
        public Boolean getValue() {
            return vals[idx];
        }

        @Override
        public Boolean setValue(Boolean value) {
            boolean old = vals[idx];
            // Writes into the shared array, so the change is visible through the map; null is
            // stored as false.
            vals[idx] = value != null && value;
            return old;
        }
    }
}
