package io.lumine.mythic.bukkit.utils.tasks;

import java.util.concurrent.Executor;

/**
 * The library's shared executors.
 */
public final class LumineExecutors {

	/**
	 * One pool for every caller of asyncLumine.
	 */
	private static final LumineAsyncExecutor ASYNC_LUMINE = new LumineAsyncExecutor();

	private LumineExecutors() {
		throw new UnsupportedOperationException("This class cannot be instantiated");
	}

	/**
	 * The pool that runs the library's asynchronous work.
	 */
	public static Executor asyncLumine() {
		// Given out as a plain Executor, so callers reach setThreadLimit or useVirtualThreads only
		// by casting.
		return ASYNC_LUMINE;
	}
}
