package io.lumine.mythic.api.skills;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The players a skill execution is shown to. One state is shared by a skill metadata and all of
 * its clones, so audience mechanics change it for the whole execution. Empty (no audience) means
 * everyone.
 */
public class ExecutionAudienceState {

    /**
     * Null means no audience, so everyone sees it. An empty set is still present and so means
     * nobody.
     */
    private volatile Set<UUID> audience;

    public ExecutionAudienceState() {
        this.audience = null;
    }

    public ExecutionAudienceState(Collection<UUID> audience) {
        this.set(audience);
    }

    public synchronized Optional<Set<UUID>> get() {
        // Callers get a read-only view, so changes go through this object and reach every clone
        // sharing it.
        return Optional.ofNullable(this.audience == null ? null : Collections.unmodifiableSet(this.audience));
    }

    public synchronized boolean isPresent() {
        return this.audience != null;
    }

    public synchronized void set(Collection<UUID> uuids) {
        if (uuids == null) {
            this.audience = null;
            return;
        }
        // Copied into a concurrent set, so later changes to the caller's collection do not leak
        // in.
        Set<UUID> set = ConcurrentHashMap.newKeySet();
        set.addAll(uuids);
        this.audience = set;
    }

    public synchronized void addAll(Collection<UUID> uuids) {
        if (this.audience == null) {
            // Adding to "everyone" starts an empty set, so the audience becomes only these
            // players, not everyone plus them.
            this.audience = ConcurrentHashMap.newKeySet();
        }
        this.audience.addAll(uuids);
    }

    public synchronized void removeAll(Collection<UUID> uuids) {
        // With no audience there is no set to shrink, so it stays everyone.
        if (this.audience == null) return;
        // May leave an empty set, which is still present and means nobody rather than everyone.
        this.audience.removeAll(uuids);
    }

    public synchronized void clear() {
        this.audience = null;
    }
}
