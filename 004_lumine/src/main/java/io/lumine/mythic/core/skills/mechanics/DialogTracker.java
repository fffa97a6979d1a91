/*
 * Keeps a process-wide, thread-safe set of UUIDs marked as having an open dialog; marking twice or
 * closing an unmarked UUID changes nothing.
 */
package io.lumine.mythic.core.skills.mechanics;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class DialogTracker {

    private static final Set<UUID> openDialogs = ConcurrentHashMap.newKeySet();

    private DialogTracker() {}

    public static void markOpen(UUID uuid) {
        openDialogs.add(uuid);
    }

    public static void markClosed(UUID uuid) {
        openDialogs.remove(uuid);
    }

    public static boolean isOpen(UUID uuid) {
        return openDialogs.contains(uuid);
    }
}
