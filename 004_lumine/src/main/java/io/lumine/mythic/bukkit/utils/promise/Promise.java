package io.lumine.mythic.bukkit.utils.promise;

import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * A value that becomes available later. Its stages can run on the main thread ("Sync") or on the
 * library's async pool ("Async"). Closing it cancels it.
 */
public class Promise<V> extends CompletableFuture<V> implements Terminable {

	public Promise() {
	}

	/**
	 * A promise with no value yet; complete it with {@link #supply(Object)}.
	 */
	public static <V> Promise<V> empty() {
		return new Promise<>();
	}

	/**
	 * A promise of the supplier's result, computed on the main thread.
	 */
	public static <V> Promise<V> supplyingSync(Supplier<V> supplier) {
		return Schedulers.sync().supply(supplier);
	}

	/**
	 * A promise of the supplier's result, computed on the async pool.
	 */
	public static <V> Promise<V> supplyingAsync(Supplier<V> supplier) {
		return Schedulers.async().supply(supplier);
	}

	/**
	 * Completes the promise with the value, unless it is completed already.
	 */
	public Promise<V> supply(V value) {
		complete(value);
		return this;
	}

	/**
	 * Completes the promise with the supplier's result, or with the exception it throws; does
	 * nothing when the promise is already done, for example cancelled. An exception is also
	 * printed, so failures of work nobody waits on are seen.
	 */
	public void completeWith(Supplier<V> supplier) {
		// A cancelled promise is done, so the supplier is not run at all. complete below is also a
		// no-op if the promise finishes in the meantime.
		if (isDone()) return;
		try {
			complete(supplier.get());
		} catch (Throwable ex) {
			ex.printStackTrace();
			completeExceptionally(ex);
		}
	}

	/**
	 * Cancels the promise; work scheduled for it that has not started does not run.
	 */
	public boolean cancel() {
		// For a CompletableFuture the flag does not interrupt a running task. Cancelling only
		// completes this promise with a CancellationException.
		return cancel(true);
	}

	/**
	 * Runs the action with the value on the main thread once the value is there.
	 */
	public Promise<Void> thenAcceptSync(Consumer<? super V> action) {
		// The cast holds because newIncompleteFuture makes every derived stage a Promise.
		return (Promise<Void>) thenAcceptAsync(action, Schedulers.sync());
	}

	/**
	 * Applies the function, which gives a further stage, on the async pool once the value is there.
	 */
	@Override
	public <U> Promise<U> thenComposeAsync(Function<? super V, ? extends CompletionStage<U>> function) {
		// The cast holds for the same reason as in thenAcceptSync.
		return (Promise<U>) thenComposeAsync(function, Schedulers.async());
	}

	@Override
	public <U> CompletableFuture<U> newIncompleteFuture() {
		// Every dependent stage is built here, so stages made from a Promise are Promises too. The
		// casts above rely on this.
		return new Promise<>();
	}

	@Override
	public void close() {
		cancel();
	}

	@Override
	public boolean isClosed() {
		// Closed means done in any way: completed, failed or cancelled.
		return isDone();
	}
}
