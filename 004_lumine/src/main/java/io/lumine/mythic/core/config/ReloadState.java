/*
 * Holds process-wide reload counters in atomics so any thread can read and update them: a
 * generation number advanced per reload and a nesting count of suppressions begun by command
 * reloads.
 */
package io.lumine.mythic.core.config;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class ReloadState {

    private static final AtomicLong RELOAD_GENERATION = new AtomicLong();
    private static final AtomicInteger COMMAND_RELOAD_DETAIL_SUPPRESSIONS = new AtomicInteger();

    private ReloadState() {
    }

    public static long nextGeneration() {
        // The counter starts at zero, so the first call returns 1.
        return RELOAD_GENERATION.incrementAndGet();
    }

    public static long currentGeneration() {
        return RELOAD_GENERATION.get();
    }

    public static void beginCommandReloadDetailSuppression() {
        COMMAND_RELOAD_DETAIL_SUPPRESSIONS.incrementAndGet();
    }

    public static void endCommandReloadDetailSuppression() {
        // Clamps at zero, so an unmatched end cannot leave a negative count that would cancel a
        // later begin.
        COMMAND_RELOAD_DETAIL_SUPPRESSIONS.updateAndGet(current -> current > 0 ? current - 1 : 0);
    }

    public static boolean isCommandReloadDetailSuppressed() {
        return COMMAND_RELOAD_DETAIL_SUPPRESSIONS.get() > 0;
    }
}
