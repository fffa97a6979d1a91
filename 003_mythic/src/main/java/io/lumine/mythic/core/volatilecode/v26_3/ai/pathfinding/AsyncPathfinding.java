package io.lumine.mythic.core.volatilecode.v26_3.ai.pathfinding;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.reflection.Reflector;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.config.ConfigExecutor;
import io.lumine.mythic.core.logging.MythicLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.LongAdder;
import java.util.function.BiFunction;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.NodeEvaluator;

/**
 * Off-main-thread pathfinding: swaps a mob's navigation for an async variant whose path searches
 * run on a worker pool.
 *
 * <p>Controlled by the async pathfinding settings in the config; never enabled on Folia or without
 * Mythic Premium.
 */
public final class AsyncPathfinding {

	/**
	 * Counters for async path searches, one per outcome, updated lock-free from worker and main
	 * threads.
	 */
	public static final LongAdder SUBMITTED = new LongAdder();
	public static final LongAdder COMPLETED = new LongAdder();
	public static final LongAdder FAILED = new LongAdder();
	public static final LongAdder SKIPPED_STALE = new LongAdder();
	public static final LongAdder SYNC_FALLBACK = new LongAdder();

	private static final AtomicInteger THREAD_COUNTER = new AtomicInteger();

	// Reflective access to the mob's navigation and goal selector, and to the navigation's path tuning fields
	private static final Reflector<Mob> REF_MOB = new Reflector<>(Mob.class, "navigation", "goalSelector");
	private static final Reflector<PathNavigation> REF_NAV = new Reflector<>(PathNavigation.class, "requiredPathLength", "maxVisitedNodesMultiplier");
	private static final Map<Class<?>, Boolean> MOB_CLASS_SUPPORTED = new ConcurrentHashMap<>();
	private static final Map<Class<?>, Field[]> GOAL_NAVIGATION_FIELDS = new ConcurrentHashMap<>();

	/**
	 * Keyed by exact class, so a subclass of one of these navigations finds no factory here and
	 * falls through to the ModelEngine lookup.
	 */
	private static final Map<Class<?>, BiFunction<Mob, Level, PathNavigation>> FACTORIES = Map.of(
			GroundPathNavigation.class, (BiFunction<Mob, Level, PathNavigation>) (mob, level) -> new AsyncGroundPathNavigation(mob, level, false),
			WallClimberNavigation.class, (BiFunction<Mob, Level, PathNavigation>) (mob, level) -> new AsyncWallClimberNavigation(mob, level, false),
			FlyingPathNavigation.class, (BiFunction<Mob, Level, PathNavigation>) (mob, level) -> new AsyncFlyingPathNavigation(mob, level, false),
			WaterBoundPathNavigation.class, (BiFunction<Mob, Level, PathNavigation>) (mob, level) -> new AsyncWaterBoundPathNavigation(mob, level, false)
	);

	private static volatile boolean enabled;
	private static volatile ThreadPoolExecutor pool;
	/**
	 * Only read and written inside the synchronized configure and shutdown paths; -1 means no pool
	 * is running.
	 */
	private static int configuredThreads = -1;
	private static boolean premiumNotified;

	private AsyncPathfinding() {
		// Only exposes static methods
	}

	public static boolean enabled() { return enabled; }

	static void submit(Runnable task) {
		ThreadPoolExecutor p = pool;
		if (p == null) throw new RejectedExecutionException("async pathfinding pool is not running");
		p.execute(task);
	}

	/** Whether the pool is not running or its queue holds more than 128 tasks per core thread. */
	static boolean saturated() {
		ThreadPoolExecutor p = pool;
		// With 2 core threads the queue must exceed 256 tasks to count as saturated; a null pool
		// also counts, so callers fall back to sync work.
		return p == null || p.getQueue().size() > 128 * p.getCorePoolSize();
	}

	public static void configureFromConfig() {
		// never go async on Folia, no matter what the config says
		if (ServerVersion.isFolia()) {
			configure(false, 0);
			return;
		}
		ConfigExecutor config = MythicBukkit.inst().getConfiguration();
		if (!MythicBukkit.isVolatile()) {
			if (config.isAsyncPathfindingEnabled() && !premiumNotified) {
				premiumNotified = true;
				MythicLogger.log("Async pathfinding and async goal scans require Mythic Premium");
			}
			configure(false, 0);
			return;
		}
		configure(config.isAsyncPathfindingEnabled(), config.getAsyncPathfindingThreads());
	}

	/**
	 * Apply the feature state. Idempotent
	 * <p>
	 * Turning it off stops the pool; turning it on (re)creates the pool when it is missing or the
	 * thread count changed. A non-positive thread count uses a quarter of the available processors.
	 */
	public static synchronized void configure(boolean on, int threads) {
		if (!on) {
			enabled = false;
			stopPool(false);
			return;
		}
		// A non-positive count means one thread per four processors, at least one: 8 processors
		// give 2 threads, 2 processors give 1.
		int size = threads > 0 ? threads : Math.max(1, Runtime.getRuntime().availableProcessors() / 4);
		// Rebuilding only when missing or resized keeps repeated calls from churning threads; the
		// old pool drains its queued work before stopping.
		if (pool == null || size != configuredThreads) {
			stopPool(false);
			ThreadPoolExecutor p = new ThreadPoolExecutor(
					size, size, 60L, TimeUnit.SECONDS,
					new LinkedBlockingQueue<>(),
					r -> {
						// Daemon threads never keep the server process alive, and the lower
						// priority favours the main thread.
						Thread t = new Thread(r, "MythicMobs-Pathfind-Goals-" + THREAD_COUNTER.incrementAndGet());
						t.setDaemon(true);
						t.setPriority(Thread.NORM_PRIORITY - 1);
						return t;
					}
			);
			// Lets idle core threads exit after 60 seconds, so an enabled but unused pool holds no
			// threads.
			p.allowCoreThreadTimeOut(true);
			pool = p;
			configuredThreads = size;
		}
		enabled = true;
	}

	/** Disables the feature and stops the pool immediately. */
	public static synchronized void shutdown() {
		enabled = false;
		stopPool(true);
	}

	/**
	 * Clears the shared reference before shutting down, so submit and saturated see no pool
	 * straight away.
	 */
	private static void stopPool(boolean now) {
		ThreadPoolExecutor p = pool;
		pool = null;
		configuredThreads = -1;
		if (p == null) return;
		if (now) p.shutdownNow();
		else p.shutdown();
	}

	/**
	 * Swap {@code mob}'s navigation for the async variant. Does nothing if the feature is off, the
	 * navigation is already async, or the mob's navigation type has no async counterpart
	 */
	public static void install(Mob mob) {
		// Re-reads the config on every install, so a reload takes effect for the next mob spawned.
		configureFromConfig();
		if (!enabled) return;
		PathNavigation current = (PathNavigation) REF_MOB.get(mob, "navigation");
		if (current == null || current instanceof AsyncNavigation) return;
		BiFunction<Mob, Level, PathNavigation> factory = FACTORIES.get(current.getClass());
		if (factory == null) factory = megFactory(current.getClass());
		if (factory == null) return;
		// The cached result is per mob class, so the reflective method lookup runs once per class.
		if (!MOB_CLASS_SUPPORTED.computeIfAbsent(mob.getClass(), AsyncPathfinding::mobClassSupported)) return;

		PathNavigation next = factory.apply(mob, mob.level());
		// carry over the evaluator flags and path tuning of the old navigation
		NodeEvaluator from = current.getNodeEvaluator();
		NodeEvaluator to = next.getNodeEvaluator();
		to.setCanPassDoors(from.canPassDoors());
		to.setCanOpenDoors(from.canOpenDoors());
		to.setCanFloat(from.canFloat());
		to.setCanWalkOverFences(from.canWalkOverFences());
		// The reflected values are unboxed here; a missing field would throw rather than skip.
		next.setRequiredPathLength((Float) REF_NAV.get(current, "requiredPathLength"));
		next.setMaxVisitedNodesMultiplier((Float) REF_NAV.get(current, "maxVisitedNodesMultiplier"));
		// Goals keep their own reference to the navigation, so the old instance must be swapped
		// out of each goal as well, or those goals keep driving the replaced navigation.
		REF_MOB.set(mob, "navigation", next);
		retarget((GoalSelector) REF_MOB.get(mob, "goalSelector"), current, next);
		retarget(mob.targetSelector, current, next);
	}

	/**
	 * Factory for the async navigation replacing {@code type}, if {@code type} is one of ModelEngine's
	 * navigation wrappers, otherwise null
	 */
	private static BiFunction<Mob, Level, PathNavigation> megFactory(Class<?> type) {
		if (MegSupport.isWrapper(type, "GroundNavigationWrapper")) return (mob, level) -> new AsyncGroundPathNavigation(mob, level, true);
		if (MegSupport.isWrapper(type, "WallClimberNavigationWrapper")) return (mob, level) -> new AsyncWallClimberNavigation(mob, level, true);
		if (MegSupport.isWrapper(type, "FlyingNavigationWrapper")) return (mob, level) -> new AsyncFlyingPathNavigation(mob, level, true);
		if (MegSupport.isWrapper(type, "WaterBoundNavigationWrapper")) return (mob, level) -> new AsyncWaterBoundPathNavigation(mob, level, true);
		return null;
	}

	/**
	 * A mob class is only supported when it does not override either pathfinding hook, so the
	 * hooks keep their base behaviour around an async search.
	 */
	private static boolean mobClassSupported(Class<?> mobClass) {
		try {
			return mobClass.getMethod("onPathfindingStart").getDeclaringClass() == Mob.class
					&& mobClass.getMethod("onPathfindingDone").getDeclaringClass() == Mob.class;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	private static void retarget(GoalSelector selector, PathNavigation from, PathNavigation to) {
		if (selector == null) return;
		for (WrappedGoal wrapped : selector.getAvailableGoals()) {
			Goal goal = wrapped.getGoal();
			for (Field field : GOAL_NAVIGATION_FIELDS.computeIfAbsent(goal.getClass(), AsyncPathfinding::navigationFields)) {
				try {
					// Compares by identity, so only fields holding this exact old navigation are
					// changed.
					if (field.get(goal) == from) field.set(goal, to);
				} catch (IllegalAccessException e) {
					MythicLogger.handleMinorError(e);
				}
			}
		}
	}

	private static Field[] navigationFields(Class<?> goalClass) {
		List<Field> fields = new ArrayList<>();
		// Walks superclasses too, because goals often inherit their navigation field from a base
		// goal class.
		for (Class<?> type = goalClass; type != null && type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				// Static fields are skipped, so changes touch only this goal's own state and never
				// shared state.
				if (Modifier.isStatic(field.getModifiers()) || !PathNavigation.class.isAssignableFrom(field.getType())) continue;
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields.toArray(new Field[0]);
	}
}
