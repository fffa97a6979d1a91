/*
 * Moves mob path searches onto a background thread pool by swapping a mob's vanilla navigation for
 * an async subclass. install re-reads the config through configureFromConfig, which calls the
 * synchronized configure to build, resize or stop the pool. The pool and enabled flag are
 * volatile, so code on other threads reads them without the lock. Searches enter the pool through
 * submit, and saturated reports a long backlog. After a swap, goal fields that still point at the
 * old navigation are redirected to the new one, so the mob and its goals share one instance.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.pathfinding;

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

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalSelector;
import net.minecraft.world.entity.ai.goal.PathfinderGoalWrapped;
import net.minecraft.world.entity.ai.navigation.Navigation;
import net.minecraft.world.entity.ai.navigation.NavigationAbstract;
import net.minecraft.world.entity.ai.navigation.NavigationFlying;
import net.minecraft.world.entity.ai.navigation.NavigationGuardian;
import net.minecraft.world.entity.ai.navigation.NavigationSpider;
import net.minecraft.world.entity.animal.sniffer.Sniffer;
import net.minecraft.world.level.World;
import net.minecraft.world.level.pathfinder.PathfinderAbstract;

/**
 * Runs mob pathfinding on a dedicated thread pool instead of the tick thread.
 * Movement and waypoint advancement stay on the tick thread.
 */
public final class AsyncPathfinding {

	/** Search statistics. */
	public static final LongAdder SUBMITTED = new LongAdder();
	public static final LongAdder COMPLETED = new LongAdder();
	public static final LongAdder FAILED = new LongAdder();
	public static final LongAdder SKIPPED_STALE = new LongAdder();
	public static final LongAdder SYNC_FALLBACK = new LongAdder();

	/**
	 * Numbers pool threads across restarts, so names stay distinct after a resize: the first
	 * pool's threads end in 1, 2, and a later pool continues from the last number used.
	 */
	private static final AtomicInteger THREAD_COUNTER = new AtomicInteger();
	/**
	 * Reflective access to the mob's fields cg and ch; install casts cg to the navigation and ch
	 * to a goal selector.
	 */
	private static final Reflector<EntityInsentient> REF_MOB = new Reflector<>(EntityInsentient.class, "cg", "ch");
	/**
	 * install reads x and u from the old navigation as floats and passes them to the replacement's
	 * a and b.
	 */
	private static final Reflector<NavigationAbstract> REF_NAV = new Reflector<>(NavigationAbstract.class, "x", "u");
	/**
	 * Per goal class, its instance fields typed as a navigation; computeIfAbsent runs the
	 * superclass walk in navigationFields once per class.
	 */
	private static final Map<Class<?>, Field[]> GOAL_NAVIGATION_FIELDS = new ConcurrentHashMap<>();

	/**
	 * Exact vanilla navigation type → factory for its async replacement.
	 */
	private static final Map<Class<?>, BiFunction<EntityInsentient, World, NavigationAbstract>> FACTORIES = Map.of(
			Navigation.class, (mob, level) -> new AsyncGroundPathNavigation(mob, level, false),
			NavigationSpider.class, (mob, level) -> new AsyncWallClimberNavigation(mob, level, false),
			NavigationFlying.class, (mob, level) -> new AsyncFlyingPathNavigation(mob, level, false),
			NavigationGuardian.class, (mob, level) -> new AsyncWaterBoundPathNavigation(mob, level, false)
	);

	private static volatile boolean enabled;
	private static volatile ThreadPoolExecutor pool;
	/**
	 * Pool size last built, or -1 when no pool exists; configure always computes a size of at
	 * least 1, so -1 never matches and forces a new pool.
	 */
	private static int configuredThreads = -1;
	private static boolean premiumNotified;

	private AsyncPathfinding() {
	}

	public static boolean enabled() {
		return enabled;
	}

	/**
	 * The volatile pool is read once into a local, so a concurrent stopPool cannot null it between
	 * the check and execute. A pool that is already shut down still rejects through execute with
	 * RejectedExecutionException, so callers must handle that exception either way.
	 */
	static void submit(Runnable task) {
		ThreadPoolExecutor executor = pool;
		if (executor == null) {
			throw new RejectedExecutionException("async pathfinding pool is not running");
		}
		executor.execute(task);
	}

	/**
	 * True when no pool is running or its queue holds more than 128 tasks per
	 * pool thread.
	 */
	static boolean saturated() {
		ThreadPoolExecutor executor = pool;
		// With 2 core threads the limit is 256 queued tasks, and 257 counts as saturated; a
		// missing pool also counts, so callers treat a stopped pool as full.
		return executor == null || executor.getQueue().size() > 128 * executor.getCorePoolSize();
	}

	/**
	 * Reads the config and applies it. Folia and non-premium builds always
	 * stay disabled.
	 */
	public static void configureFromConfig() {
		// On Folia the pool is stopped and the feature stays off whatever the config says.
		if (ServerVersion.isFolia()) {
			configure(false, 0);
			return;
		}
		ConfigExecutor config = MythicBukkit.inst().getConfiguration();
		// Non-volatile builds log the premium notice at most once per run, and only when the
		// config asks for async pathfinding.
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
	 * Applies the config and (re)starts the pool. {@code threads <= 0} means
	 * {@code max(1, availableProcessors / 4)}.
	 */
	public static synchronized void configure(boolean enabled, int threads) {
		if (!enabled) {
			AsyncPathfinding.enabled = false;
			stopPool(false);
			return;
		}
		// With threads 0 on 8 processors the size is 8 / 4 = 2; on 2 processors 2 / 4 = 0, which
		// max raises to 1.
		int size = threads > 0 ? threads : Math.max(1, Runtime.getRuntime().availableProcessors() / 4);
		// A new pool is built only when none exists or the size changed; the old one gets
		// shutdown, so its queued searches still run.
		if (pool == null || size != configuredThreads) {
			stopPool(false);
			ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS,
					new LinkedBlockingQueue<>(), runnable -> {
				Thread thread = new Thread(runnable, "MythicMobs-Pathfind-Goals-" + THREAD_COUNTER.incrementAndGet());
				// Daemon threads do not keep the JVM alive, and priority 4 sits below the default
				// of 5.
				thread.setDaemon(true);
				thread.setPriority(4);
				return thread;
			});
			// Core and maximum size are equal, so the pool never grows past size, and core threads
			// still exit after 60 idle seconds.
			executor.allowCoreThreadTimeOut(true);
			pool = executor;
			configuredThreads = size;
		}
		// Set after the new pool is stored, so a thread that reads true also sees that pool.
		AsyncPathfinding.enabled = true;
	}

	public static synchronized void shutdown() {
		enabled = false;
		// shutdownNow drops queued searches and interrupts running ones, unlike the graceful stop
		// configure uses.
		stopPool(true);
	}

	private static void stopPool(boolean now) {
		ThreadPoolExecutor executor = pool;
		// The field is cleared before the shutdown call so that submit and saturated stop using
		// the old pool.
		pool = null;
		configuredThreads = -1;
		if (executor == null) {
			return;
		}
		if (now) {
			executor.shutdownNow();
		} else {
			executor.shutdown();
		}
	}

	/**
	 * Replaces the mob's vanilla navigation with its async counterpart.
	 * Does nothing for mobs already installed, for unknown navigation classes,
	 * and when async pathfinding is disabled.
	 *
	 * @param mob the NMS mob whose navigation should be made asynchronous
	 */
	public static void install(EntityInsentient mob) {
		// The config is re-read on every install, so a changed setting takes effect the next time
		// a mob is installed.
		configureFromConfig();
		if (!enabled) {
			return;
		}
		NavigationAbstract current = (NavigationAbstract) REF_MOB.get(mob, "cg");
		// A mob that already has an async navigation is skipped, so calling install twice is
		// harmless.
		if (current == null || current instanceof AsyncNavigation) {
			return;
		}
		// The lookup is by exact class; a subclass of a vanilla navigation misses here and falls
		// through to the ModelEngine wrapper check.
		BiFunction<EntityInsentient, World, NavigationAbstract> factory = FACTORIES.get(current.getClass());
		if (factory == null) {
			factory = megFactory(current.getClass());
		}
		// Sniffers keep their vanilla navigation.
		if (factory == null || mob instanceof Sniffer) {
			return;
		}

		NavigationAbstract next = factory.apply(mob, mob.ai());
		// Carry the node evaluator's flags and the navigation's settings over
		// to the replacement.
		PathfinderAbstract from = current.o();
		PathfinderAbstract to = next.o();
		to.a(from.d());
		to.b(from.e());
		to.c(from.f());
		to.d(from.g());
		next.a(((Float) REF_NAV.get(current, "x")).floatValue());
		next.b((Float) REF_NAV.get(current, "u"));

		// The navigation is fully set up before it is stored on the mob.
		REF_MOB.set(mob, "cg", next);
		// Goals that hold the old navigation in a field are re-pointed at the
		// new one.
		retarget((PathfinderGoalSelector) REF_MOB.get(mob, "ch"), current, next);
		retarget(mob.ci, current, next);
	}

	/**
	 * Matches ModelEngine wrappers by class name suffix, so no ModelEngine class has to be loaded;
	 * the true flag enables the node snapping and waypoint logic in the created navigation.
	 */
	private static BiFunction<EntityInsentient, World, NavigationAbstract> megFactory(Class<?> type) {
		if (MegSupport.isWrapper(type, "GroundNavigationWrapper")) {
			return (mob, level) -> new AsyncGroundPathNavigation(mob, level, true);
		}
		if (MegSupport.isWrapper(type, "WallClimberNavigationWrapper")) {
			return (mob, level) -> new AsyncWallClimberNavigation(mob, level, true);
		}
		if (MegSupport.isWrapper(type, "FlyingNavigationWrapper")) {
			return (mob, level) -> new AsyncFlyingPathNavigation(mob, level, true);
		}
		if (MegSupport.isWrapper(type, "WaterBoundNavigationWrapper")) {
			return (mob, level) -> new AsyncWaterBoundPathNavigation(mob, level, true);
		}
		return null;
	}

	/**
	 * Fields are compared by identity, so only a field holding exactly the replaced instance
	 * changes. A null selector is skipped.
	 */
	private static void retarget(PathfinderGoalSelector selector, NavigationAbstract from, NavigationAbstract to) {
		if (selector == null) {
			return;
		}
		for (PathfinderGoalWrapped wrapped : selector.b()) {
			PathfinderGoal goal = wrapped.k();
			for (Field field : GOAL_NAVIGATION_FIELDS.computeIfAbsent(goal.getClass(), AsyncPathfinding::navigationFields)) {
				try {
					if (field.get(goal) == from) {
						field.set(goal, to);
					}
				} catch (IllegalAccessException ex) {
					// A field that cannot be accessed is logged as a minor error, and the scan
					// moves on to the next field.
					MythicLogger.handleMinorError(ex);
				}
			}
		}
	}

	/**
	 * Walks from the goal class up to Object and collects non-static fields declared as
	 * NavigationAbstract or a subtype, including private fields of superclasses. setAccessible is
	 * applied once here, so retarget can read and write them.
	 */
	private static Field[] navigationFields(Class<?> goalClass) {
		List<Field> fields = new ArrayList<>();
		for (Class<?> type = goalClass; type != null && type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || !NavigationAbstract.class.isAssignableFrom(field.getType())) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields.toArray(new Field[0]);
	}
}
