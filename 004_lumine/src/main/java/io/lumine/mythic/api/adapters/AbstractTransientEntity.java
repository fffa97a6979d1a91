/*
 * Keeps an entity by UUID through a weak reference only, so holding one does not keep the entity
 * alive. When the reference is missing or cleared, get() looks the entity up again through the
 * bootstrap, throttled by a timestamp, and caches a fresh weak reference on success.
 */
package io.lumine.mythic.api.adapters;

import io.lumine.mythic.api.MythicProvider;
import io.lumine.mythic.bukkit.utils.serialize.Optl;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class AbstractTransientEntity {

    private UUID uniqueId;
    private WeakReference<AbstractEntity> reference;
    /**
     * Starts at 0, so the first get() that finds no entity retries right away instead of waiting
     * two seconds.
     */
    private long lastCheck = 0;

    /**
     * Looks the entity up at once; if the lookup returns null, reference stays null and get()
     * retries later.
     */
    public AbstractTransientEntity(UUID uniqueId) {
        this.uniqueId = uniqueId;
        AbstractEntity entity = MythicProvider.get().getBootstrap().getEntity(uniqueId);
        if (entity != null)
            this.reference = new WeakReference<>(entity);
    }

    /**
     * Takes the entity directly and skips the lookup, so the UUID and the entity should belong
     * together.
     */
    public AbstractTransientEntity(UUID uniqueId, AbstractEntity entity) {
        this.uniqueId = uniqueId;
        this.reference = new WeakReference<>(entity);
    }

    public Optl<AbstractEntity> get() {
        if (reference == null || reference.get() == null) {
            // Look the entity up again at most once every two seconds
            if (System.currentTimeMillis() - lastCheck > 2000) {
                lastCheck = System.currentTimeMillis();
                AbstractEntity entity = MythicProvider.get().getBootstrap().getEntity(uniqueId);
                if (entity != null) {
                    this.reference = new WeakReference<>(entity);
                    return Optl.of(entity);
                }
                return Optl.empty();
            }
            // Empty while still inside the two-second window, even though the entity may have
            // reappeared since.
            return Optl.empty();
        }
        return Optl.of(reference.get());
    }
}
