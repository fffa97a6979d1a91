package io.lumine.mythic.bukkit.utils.tasks;

import io.lumine.mythic.bukkit.utils.promise.Promise;

import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Runs work on one kind of thread: the main thread, an async pool, or on Folia the thread that
 * owns an entity or region. Delays and intervals are in server ticks.
 */
public interface TaskScheduler extends Executor {

	/**
	 * Runs the runnable at the scheduler's next opportunity.
	 */
	@Override
	void execute(Runnable runnable);

	/**
	 * Runs the runnable after the delay; the delay is at least one tick for a sync scheduler.
	 */
	void executeLater(Runnable runnable, long delayTicks);

	/**
	 * Runs the task every interval after the first delay, until it stops itself or is stopped.
	 */
	Task runRepeating(Consumer<Task> consumer, long delayTicks, long intervalTicks);

	default Task runRepeating(Runnable runnable, long delayTicks, long intervalTicks) {
		// The task handle is not passed to the runnable, so this form cannot stop itself; the
		// returned Task can.
		return runRepeating(task -> runnable.run(), delayTicks, intervalTicks);
	}

	default <T> Promise<T> supply(Supplier<T> supplier) {
		// The promise is returned before the supplier runs, and it completes on this scheduler's
		// thread.
		Promise<T> promise = Promise.empty();
		execute(() -> promise.completeWith(supplier));
		return promise;
	}

	default Promise<Void> run(Runnable runnable) {
		return supply(() -> {
			runnable.run();
			// Void has no instance, so null completes the promise.
			return null;
		});
	}

	default <T> Promise<T> supplyLater(Supplier<T> supplier, long delayTicks) {
		Promise<T> promise = Promise.empty();
		// The same as supply, except that the work starts after the delay.
		executeLater(() -> promise.completeWith(supplier), delayTicks);
		return promise;
	}

	default Promise<Void> runLater(Runnable runnable, long delayTicks) {
		return supplyLater(() -> {
			runnable.run();
			return null;
		}, delayTicks);
	}
}
