package io.lumine.mythic.bukkit;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.promise.Promise;
import io.lumine.mythic.bukkit.utils.tasks.Task;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Optimized entity lookup service with weak references and TTL expiration.
 * Features:
 * - Weak references to avoid memory leaks from unloaded entities
 * - Thread-safe concurrent cache using ConcurrentHashMap
 * - 5-minute TTL with periodic cleanup task
 * - Batch lookup for multiple UUIDs
 */
public class BukkitEntityLookup implements Terminable {

    /**
     * Entries expire 300,000 ms after they are written, so a hit written at t=1,000 stops counting
     * at t=301,000 even while the entity is still reachable.
     */
    private static final long TTL_MILLIS = 300_000L; // 5 minutes
    private final ConcurrentMap<UUID, CacheEntry> cache = new ConcurrentHashMap<>();
    private final Task cleanupTask;

    public BukkitEntityLookup(JavaPlugin plugin) {
        // The purge runs on the main thread every 6000 ticks, which at 20 ticks per second is also
        // every five minutes, so a stale entry can survive up to one extra period.
        this.cleanupTask = Schedulers.sync().runRepeating(this::purgeStaleEntries, 6000L, 6000L);
    }

    @Override
    public void close() {
        // Stops the repeating purge before clearing, so the cache is not scanned after close.
        cleanupTask.terminate();
        cache.clear();
    }

    /**
     * Look up an entity by UUID with caching.
     *
     * @param uuid the entity UUID
     * @return the AbstractEntity if found and loaded, null otherwise
     */
    public AbstractEntity getEntity(UUID uuid) {
        // A null UUID returns null without touching the cache or the server.
        if (uuid == null) return null;

        final long now = System.currentTimeMillis();
        final CacheEntry entry = cache.get(uuid);

        // Check cache first
        if (entry != null) {
            final AbstractEntity e = entry.ref.get();
            // A hit needs both a live referent and an unexpired time; either failing drops the
            // entry and reloads it.
            if (e != null && entry.expireAt > now) {
                return e;
            }
            // Stale entry, remove it
            cache.remove(uuid);
        }

        // Cache miss or stale entry, resolve it
        final AbstractEntity loaded = loadEntity(uuid);
        // Misses are never cached, so an absent entity is looked up again on every call.
        if (loaded != null) {
            // The expiry is based on the time read before loading, so a slow off-thread load
            // shortens the entry's life by the same amount.
            cache.put(uuid, new CacheEntry(loaded, now + TTL_MILLIS));
        }
        return loaded;
    }

    /**
     * Look up multiple entities by UUIDs. Performs batch loading on main thread if needed.
     *
     * @param uuids collection of entity UUIDs
     * @return collection of found AbstractEntity instances (null entries are filtered out)
     */
    public Collection<AbstractEntity> getEntities(final Collection<UUID> uuids) {
        // Throws NullPointerException on a null collection; an empty one returns an immutable
        // empty list that callers must not add to.
        if (uuids.isEmpty()) return Collections.emptyList();

        final long now = System.currentTimeMillis();
        final java.util.List<AbstractEntity> result = new java.util.ArrayList<>(uuids.size());

        // On the main thread, Bukkit can be queried directly; blocking on a sync promise here
        // would wait for a tick that this thread itself must run.
        if (Bukkit.isPrimaryThread()) {
            // Main thread: iterate and check/load each
            for (UUID uuid : uuids) {
                final AbstractEntity ent = getCachedOrLoad(uuid, now);
                if (ent != null) result.add(ent);
            }
        } else {
            // Off-thread: batch load on main thread
            try {
                // One sync hop fetches every UUID instead of one round trip per UUID through
                // loadEntity.
                final java.util.Map<UUID, Entity> rawMap = Promise.<java.util.Map<UUID, Entity>>supplyingSync(() -> {
                    final java.util.Map<UUID, Entity> m = new java.util.HashMap<>(uuids.size());
                    for (UUID uuid : uuids) {
                        final Entity be = Bukkit.getEntity(uuid);
                        if (be != null) {
                            m.put(uuid, be);
                        }
                    }
                    return m;
                }).get();

                // The off-thread path skips the cache and overwrites any existing entries, so
                // every found entity gets a fresh expiry.
                for (java.util.Map.Entry<UUID, Entity> e : rawMap.entrySet()) {
                    final AbstractEntity ae = BukkitAdapter.adapt(e.getValue());
                    cache.put(e.getKey(), new CacheEntry(ae, now + TTL_MILLIS));
                    result.add(ae);
                }
            } catch (final Throwable ex) {
                // Entries cached before the failure may already be in result; the fallback adds
                // them again, so duplicates are possible.
                ex.printStackTrace();
                // Fallback: try individual lookups
                for (UUID uuid : uuids) {
                    // Each fallback lookup that misses the cache hops to the main thread on its
                    // own.
                    final AbstractEntity ae = getEntity(uuid);
                    if (ae != null) result.add(ae);
                }
            }
        }

        return result;
    }

    /**
     * Same rules as getEntity, but uses the caller's timestamp so a whole batch shares one expiry
     * time.
     */
    private AbstractEntity getCachedOrLoad(UUID uuid, long now) {
        final CacheEntry entry = cache.get(uuid);

        // Check cache
        if (entry != null) {
            final AbstractEntity e = entry.ref.get();
            if (e != null && entry.expireAt > now) {
                return e;
            }
            // Stale
            cache.remove(uuid);
        }

        // Cache miss, load
        final AbstractEntity loaded = loadEntity(uuid);
        if (loaded != null) {
            cache.put(uuid, new CacheEntry(loaded, now + TTL_MILLIS));
        }
        return loaded;
    }

    /**
     * Invalidate a specific entity from cache.
     *
     * @param uuid the entity UUID to invalidate
     */
    public void invalidate(UUID uuid) {
        cache.remove(uuid);
    }

    /**
     * Periodic cleanup task: remove stale and inaccessible entries.
     */
    private void purgeStaleEntries() {
        final long now = System.currentTimeMillis();
        // The map's iterator is weakly consistent, so removals during a concurrent put or get do
        // not throw.
        final java.util.Iterator<java.util.Map.Entry<UUID, CacheEntry>> it = cache.entrySet().iterator();

        while (it.hasNext()) {
            final java.util.Map.Entry<UUID, CacheEntry> kv = it.next();
            final CacheEntry e = kv.getValue();

            // Remove if expired or reference cleared
            if (e.expireAt <= now || e.ref.get() == null) {
                it.remove();
            }
        }
    }

    /**
     * Load an entity from Bukkit, handling sync/async context.
     */
    private AbstractEntity loadEntity(UUID uuid) {
        try {
            // Bukkit.getEntity is only called on the main thread; off-thread callers block until
            // the next tick finishes it.
            final Entity bukkitEntity = Bukkit.isPrimaryThread()
                    ? Bukkit.getEntity(uuid)
                    : Promise.supplyingSync(() -> Bukkit.getEntity(uuid)).get();

            return bukkitEntity != null ? BukkitAdapter.adapt(bukkitEntity) : null;
        } catch (final Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Internal cache entry with weak reference and expiration time.
     */
    private static class CacheEntry {
        /**
         * Only the adapter object is held weakly, so if nothing else keeps it alive the entry can
         * empty before its expiry.
         */
        final WeakReference<AbstractEntity> ref;
        final long expireAt;

        CacheEntry(AbstractEntity e, long expireAt) {
            this.ref = new WeakReference<>(e);
            this.expireAt = expireAt;
        }
    }
}
