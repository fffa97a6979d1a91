/*
 * Holds one player's variables and fires a MythicPlayerVariableSetEvent for each write, so
 * listeners can veto a value before it is stored. Writes, removals and expiry cleanup all run
 * under the inherited lock.
 */
package io.lumine.mythic.core.skills.variables;

import com.google.common.base.Preconditions;

import io.lumine.mythic.bukkit.events.MythicPlayerVariableSetEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.players.PlayerData;

import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class PlayerVariableRegistry extends VariableRegistry {

    @Getter
    @Setter
    private transient PlayerData playerData;

    public PlayerVariableRegistry(Map<String, Variable> value) {
        super(value);
    }

    @Override
    public void put(String key, Variable value) {
        Preconditions.checkNotNull(key);
        Preconditions.checkNotNull(value);
        lock.lock();
        try {
            // The event is fired while the lock is held, so listeners run before any other write
            // can start. A cancelled event drops the value.
            MythicPlayerVariableSetEvent event = new MythicPlayerVariableSetEvent(playerData, key, value);
            Events.call(event);
            if (!event.isCancelled()) entries.put(key, value);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void putAll(Map<String, ? extends Variable> value) {
        Preconditions.checkNotNull(value);
        lock.lock();
        try {
            for (var entry : value.entrySet()) {
                // Each entry gets its own event, so cancelling one skips only that key.
                MythicPlayerVariableSetEvent event = new MythicPlayerVariableSetEvent(playerData, entry.getKey(), entry.getValue());
                Events.call(event);
                if (!event.isCancelled()) {
                    entries.put(entry.getKey(), entry.getValue());
                }
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void remove(String key) {
        Preconditions.checkNotNull(key);
        lock.lock();
        try {
            // Removal fires no event and cannot be vetoed.
            entries.remove(key);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void clean() {
        lock.lock();
        try {
            // Drops variables whose expirationTime is above 1 and already past, per
            // Variable.shouldExpire. Times of 0 and 1 never expire here.
            this.entries.values().removeIf(Variable::shouldExpire);
        } finally {
            lock.unlock();
        }
    }
}
