package io.lumine.mythic.api.skills;

/**
 * Which thread a mechanic may run on: the main thread only, off the main thread only, or either.
 */
public enum ThreadSafetyLevel {
    SYNC_ONLY,
    ASYNC_ONLY,
    /**
     * EITHER is the only level that accepts both kinds of thread.
     */
    EITHER;
}
