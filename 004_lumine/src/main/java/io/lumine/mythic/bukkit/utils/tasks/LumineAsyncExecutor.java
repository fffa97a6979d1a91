package io.lumine.mythic.bukkit.utils.tasks;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The library's pool for asynchronous work. By default it grows as needed and lets idle threads
 * go; it can be limited to a number of threads or, on a Java runtime that has them, switched to
 * virtual threads.
 */
public class LumineAsyncExecutor implements java.util.concurrent.Executor {

	private static final Logger LOGGER = Logger.getLogger(LumineAsyncExecutor.class.getName());

	private final AtomicInteger threadCount = new AtomicInteger();
	/**
	 * volatile, so execute sees a replaced pool without taking the lock that setThreadLimit and
	 * useVirtualThreads hold.
	 */
	private volatile ExecutorService delegate;

	public LumineAsyncExecutor() {
		// No core threads, no thread limit, a 60 second idle timeout, and a SynchronousQueue that
		// hands work straight to a thread. Work that finds no idle thread gets a new one rather
		// than waiting.
		this.delegate = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<>(), threadFactory());
	}

	@Override
	public void execute(Runnable runnable) {
		this.delegate.execute(runnable);
	}

	/**
	 * Runs the work on at most this many threads from now on; work already queued finishes on the
	 * old pool.
	 */
	public synchronized void setThreadLimit(int threads) {
		if (threads < 1) throw new IllegalArgumentException("Thread limit must be at least 1");
		// A fixed pool from Executors queues work without bound once all of its threads are busy.
		replace(Executors.newFixedThreadPool(threads, threadFactory()));
	}

	/**
	 * Runs each piece of work on a new virtual thread. Java 17 has none; there the pool is left
	 * as it is.
	 */
	public synchronized void useVirtualThreads() {
		try {
			// Found by reflection, so the class still compiles and loads on runtimes without this
			// factory.
			Method factory = Executors.class.getMethod("newVirtualThreadPerTaskExecutor");
			replace((ExecutorService) factory.invoke(null));
		} catch (NoSuchMethodException ex) {
			LOGGER.warning("Virtual threads need Java 21 or newer; keeping the platform thread pool");
		} catch (ReflectiveOperationException | RuntimeException ex) {
			LOGGER.log(Level.WARNING, "Could not switch to virtual threads", ex);
		}
	}

	/**
	 * The old pool is shut down without waiting, so the work it already has still runs to the end.
	 */
	private void replace(ExecutorService next) {
		ExecutorService previous = this.delegate;
		this.delegate = next;
		previous.shutdown();
	}

	private ThreadFactory threadFactory() {
		return runnable -> {
			// The counter is shared by every pool this executor makes, so thread numbers keep
			// rising after a swap.
			Thread thread = new Thread(runnable, "lumine-async-" + this.threadCount.incrementAndGet());
			// Daemon threads do not keep the JVM alive at exit.
			thread.setDaemon(true);
			return thread;
		};
	}
}
