package io.lumine.mythic.bukkit.utils;

import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.plugin.LoaderUtils;
import io.lumine.mythic.bukkit.utils.tasks.LumineExecutors;
import io.lumine.mythic.bukkit.utils.tasks.Task;
import io.lumine.mythic.bukkit.utils.tasks.TaskScheduler;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Entry point for running work on the right thread: {@link #sync()} for the main thread,
 * {@link #async()} for the library's async pool, and {@link #of(Entity)} / {@link #of(Location)}
 * for the thread that owns an entity or a place (the main thread, except on Folia). Delays and
 * intervals are in server ticks.
 */
public final class Schedulers {

	/**
	 * These two are shared. Only on Folia does of() build a new scheduler per call.
	 */
	private static final TaskScheduler SYNC = new SyncScheduler();
	private static final TaskScheduler ASYNC = new AsyncScheduler();

	private Schedulers() {
		throw new UnsupportedOperationException("This class cannot be instantiated");
	}

	/**
	 * The main thread; on Folia, the global region.
	 */
	public static TaskScheduler sync() {
		return SYNC;
	}

	/**
	 * The library's async pool.
	 */
	public static TaskScheduler async() {
		return ASYNC;
	}

	/**
	 * The thread that owns the entity: the main thread, or on Folia the entity's region.
	 */
	public static TaskScheduler of(Entity entity) {
		return ServerVersion.isFolia() ? new EntityScheduler(entity) : SYNC;
	}

	/**
	 * The thread that owns the location: the main thread, or on Folia the location's region.
	 */
	public static TaskScheduler of(Location location) {
		return ServerVersion.isFolia() ? new RegionScheduler(location) : SYNC;
	}

	/**
	 * Runs the runnable now when on the main thread, otherwise on the main thread's next tick.
	 */
	public static void ensureSync(Runnable runnable) {
		// On Folia, this always goes through the scheduler, even from a server thread.
		if (!ServerVersion.isFolia() && Bukkit.isPrimaryThread()) runnable.run();
		else SYNC.execute(runnable);
	}

	/**
	 * Runs the runnable now when the current thread owns the entity, otherwise on its owner.
	 */
	public static void ensureSync(Entity entity, Runnable runnable) {
		if (FoliaHelper.isOwnedByCurrentRegion(entity)) runnable.run();
		else of(entity).execute(runnable);
	}

	/**
	 * Runs the runnable now when already off the server threads, otherwise on the async pool.
	 */
	public static void ensureAsync(Runnable runnable) {
		// Any thread other than the primary one runs the work directly, whichever pool it belongs
		// to.
		if (Bukkit.isPrimaryThread()) ASYNC.execute(runnable);
		else runnable.run();
	}

	/**
	 * Runs the runnable on the thread that owns the entity, now if that is the current thread.
	 */
	public static void runOnRegion(Entity entity, Runnable runnable) {
		ensureSync(entity, runnable);
	}

	private static Plugin plugin() {
		return LoaderUtils.getPlugin();
	}

	/**
	 * A repeating task; whoever schedules it sets how to cancel the underlying server task.
	 */
	private static final class RepeatingTask implements Task, Runnable {
		private final Consumer<Task> consumer;
		private final AtomicInteger timesRan = new AtomicInteger();
		private final AtomicBoolean stopped = new AtomicBoolean();
		/**
		 * volatile because it is set by the scheduling thread, while stop() may be called from
		 * another thread.
		 */
		private volatile Runnable canceller;

		RepeatingTask(Consumer<Task> consumer) {
			this.consumer = consumer;
		}

		void setCanceller(Runnable canceller) {
			this.canceller = canceller;
			// Covers a stop() that came before the canceller was known, such as a task that ended
			// itself on its first run. The server task is cancelled now, so it is not left
			// running.
			if (this.stopped.get()) canceller.run();
		}

		@Override
		public void run() {
			// The server task can still fire after stop() until its cancellation takes effect.
			if (this.stopped.get()) return;
			try {
				this.consumer.accept(this);
			} catch (Throwable ex) {
				ex.printStackTrace();
			} finally {
				// Counted in finally, so a run that throws still counts. The consumer sees the
				// count before its own run, which is 0 on the first run.
				this.timesRan.incrementAndGet();
			}
		}

		@Override
		public int getTimesRan() {
			return this.timesRan.get();
		}

		@Override
		public boolean stop() {
			// Only the first stop() cancels. Later calls return false.
			if (!this.stopped.compareAndSet(false, true)) return false;
			Runnable cancel = this.canceller;
			// The canceller is null until setCanceller, which then cancels on its own.
			if (cancel != null) cancel.run();
			return true;
		}

		@Override
		public boolean hasTerminated() {
			return this.stopped.get();
		}
	}

	private static final class SyncScheduler implements TaskScheduler {

		@Override
		public void execute(Runnable runnable) {
			if (ServerVersion.isFolia()) Bukkit.getGlobalRegionScheduler().execute(plugin(), runnable);
			else Bukkit.getScheduler().runTask(plugin(), runnable);
		}

		@Override
		public void executeLater(Runnable runnable, long delayTicks) {
			// Folia's scheduler needs a delay of at least 1 tick, so 0 or less becomes 1. The
			// Bukkit scheduler is given the delay unchanged.
			if (ServerVersion.isFolia()) Bukkit.getGlobalRegionScheduler().runDelayed(plugin(), t -> runnable.run(), Math.max(1, delayTicks));
			else Bukkit.getScheduler().runTaskLater(plugin(), runnable, delayTicks);
		}

		@Override
		public Task runRepeating(Consumer<Task> consumer, long delayTicks, long intervalTicks) {
			RepeatingTask task = new RepeatingTask(consumer);
			if (ServerVersion.isFolia()) {
				// The first delay and the interval get the same 1-tick minimum.
				ScheduledTask scheduled = Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin(), t -> task.run(), Math.max(1, delayTicks), Math.max(1, intervalTicks));
				task.setCanceller(scheduled::cancel);
			} else {
				BukkitTask scheduled = Bukkit.getScheduler().runTaskTimer(plugin(), task, delayTicks, intervalTicks);
				task.setCanceller(scheduled::cancel);
			}
			return task;
		}
	}

	/**
	 * Work runs on the async pool; delays and intervals are counted by the main thread's ticks,
	 * which then hands the work to the pool.
	 */
	private static final class AsyncScheduler implements TaskScheduler {

		@Override
		public void execute(Runnable runnable) {
			LumineExecutors.asyncLumine().execute(runnable);
		}

		@Override
		public void executeLater(Runnable runnable, long delayTicks) {
			// With no delay, the work goes straight to the pool without waiting for a tick.
			if (delayTicks <= 0) execute(runnable);
			else SYNC.executeLater(() -> execute(runnable), delayTicks);
		}

		@Override
		public Task runRepeating(Consumer<Task> consumer, long delayTicks, long intervalTicks) {
			RepeatingTask task = new RepeatingTask(consumer);
			Task timer = SYNC.runRepeating(() -> execute(task), delayTicks, intervalTicks);
			// Stopping the task also stops the main-thread timer that feeds it.
			task.setCanceller(timer::stop);
			return task;
		}
	}

	/**
	 * Folia: the thread of the region the entity is in, following it as it moves. Work scheduled
	 * for an entity that has been removed still runs, as it would on other servers; repeating
	 * tasks stop.
	 */
	private static final class EntityScheduler implements TaskScheduler {
		private final Entity entity;

		EntityScheduler(Entity entity) {
			this.entity = entity;
		}

		@Override
		public void execute(Runnable runnable) {
			// execute returns false when the entity is already gone, and the work then runs on the
			// global scheduler. Passing the runnable as the retired callback too makes it run even
			// if the entity is removed before the delay ends.
			if (!this.entity.getScheduler().execute(plugin(), runnable, runnable, 1)) SYNC.execute(runnable);
		}

		@Override
		public void executeLater(Runnable runnable, long delayTicks) {
			if (!this.entity.getScheduler().execute(plugin(), runnable, runnable, Math.max(1, delayTicks))) SYNC.executeLater(runnable, delayTicks);
		}

		@Override
		public Task runRepeating(Consumer<Task> consumer, long delayTicks, long intervalTicks) {
			RepeatingTask task = new RepeatingTask(consumer);
			// task::stop is the retired callback, so removing the entity ends the task. A null
			// result means the entity was already gone.
			ScheduledTask scheduled = this.entity.getScheduler().runAtFixedRate(plugin(), t -> task.run(), task::stop, Math.max(1, delayTicks), Math.max(1, intervalTicks));
			if (scheduled == null) task.stop();
			else task.setCanceller(scheduled::cancel);
			return task;
		}
	}

	/**
	 * Folia: the thread of the region that holds the location.
	 */
	private static final class RegionScheduler implements TaskScheduler {
		private final Location location;

		RegionScheduler(Location location) {
			this.location = location;
		}

		@Override
		public void execute(Runnable runnable) {
			Bukkit.getRegionScheduler().execute(plugin(), this.location, runnable);
		}

		@Override
		public void executeLater(Runnable runnable, long delayTicks) {
			// Same 1-tick minimum as the global scheduler. A delay of 0 still waits one tick.
			Bukkit.getRegionScheduler().runDelayed(plugin(), this.location, t -> runnable.run(), Math.max(1, delayTicks));
		}

		@Override
		public Task runRepeating(Consumer<Task> consumer, long delayTicks, long intervalTicks) {
			RepeatingTask task = new RepeatingTask(consumer);
			ScheduledTask scheduled = Bukkit.getRegionScheduler().runAtFixedRate(plugin(), this.location, t -> task.run(), Math.max(1, delayTicks), Math.max(1, intervalTicks));
			task.setCanceller(scheduled::cancel);
			return task;
		}
	}
}
