/*
 * Keeps a player's variables in the inherited map, firing a MythicPlayerVariableSetEvent before
 * each write so listeners can veto it, and running put, putAll, remove and clean under one lock.
 * Reads come from the parent class and take no lock. Each event carries whatever player data is
 * set at that moment, so set it before writing.
 */
package io.lumine.mythic.core.skills.variables;

import com.google.common.base.Preconditions;

import io.lumine.mythic.bukkit.events.MythicPlayerVariableSetEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.players.PlayerData;

import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import lombok.Getter;
import lombok.Setter;

public class PlayerVariableRegistry extends VariableRegistry {

    /**
     * Passed into each set event; transient, like the lock, so Java serialization skips both.
     */
    @Getter
    @Setter
    private transient PlayerData playerData;

    /**
     * Reentrant, so if a listener runs on the calling thread and writes back into this registry,
     * it takes the lock again rather than deadlocking.
     */
    private final transient ReentrantLock writeLock = new ReentrantLock();

    public PlayerVariableRegistry() {
        super();
    }

    public PlayerVariableRegistry(Map<String, Variable> value) {
        super(value);
    }

    @Override
    public void put(String key, Variable value) {
        Preconditions.checkNotNull(key);
        Preconditions.checkNotNull(value);

        writeLock.lock();
        try {
            MythicPlayerVariableSetEvent event = new MythicPlayerVariableSetEvent(playerData, key, value);
            Events.call(event);
            // A cancelled event leaves any earlier value for the key in place.
            if (!event.isCancelled())
                entries.put(key, value);
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public void putAll(Map<String, ? extends Variable> value) {
        Preconditions.checkNotNull(value);
        writeLock.lock();
        try {
            // Each entry gets its own event, so listeners can veto some entries while the rest are
            // stored.
            for (Map.Entry<String, ? extends Variable> entry : value.entrySet()) {
                MythicPlayerVariableSetEvent event = new MythicPlayerVariableSetEvent(playerData, entry.getKey(),
                        entry.getValue());
                Events.call(event);
                if (!event.isCancelled())
                    entries.put(entry.getKey(), entry.getValue());
            }
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public void remove(String key) {
        Preconditions.checkNotNull(key);
        writeLock.lock();
        try {
            // Removal fires no event and cannot be vetoed.
            entries.remove(key);
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public void clean() {
        if (writeLock == null) {
            // Reached from the parent constructor before this class's fields are initialized.
            entries.values().removeIf(o -> o.shouldExpire());
            return;
        }
        writeLock.lock();
        try {
            entries.values().removeIf(o -> o.shouldExpire());
        } finally {
            writeLock.unlock();
        }
    }
}
