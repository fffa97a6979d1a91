package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.pathfinding;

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
 * Coordinates async pathfinding state and navigation migration.
 *
 * <p>Entry point: {@link #install(EntityInsentient)}.
 */
public final class AsyncPathfinding {

    /* ===================== Metrics ===================== */

    public static final LongAdder SUBMITTED      = new LongAdder(); // async searches started
    public static final LongAdder COMPLETED      = new LongAdder(); // searches that produced a path
    public static final LongAdder FAILED         = new LongAdder(); // searches that threw
    public static final LongAdder SKIPPED_STALE  = new LongAdder(); // stale results discarded
    public static final LongAdder SYNC_FALLBACK  = new LongAdder(); // searches run on the calling thread

    /* ===================== Worker pool ===================== */

    /** Monotonic thread counter so worker threads get unique names across pool restarts. */
    private static final AtomicInteger THREAD_COUNTER = new AtomicInteger();

    /* ===================== Swapped fields ===================== */

    // mob.bR holds the active navigation
    private static final Reflector<EntityInsentient> REF_MOB = new Reflector<>(EntityInsentient.class, "bR", "bS");
    private static final Reflector<NavigationAbstract> REF_NAV = new Reflector<>(NavigationAbstract.class, "x", "u");

    /**
     * Per-goal-class field caches for goals holding a {@code NavigationAbstract}.
     * Computed once lazily from the goal's actual class.
     */
    private static final Map<Class<?>, Field[]> GOAL_NAV_FIELDS = new ConcurrentHashMap<>();

    /** Concrete async navigation factories keyed by vanilla type. */
    private static final Map<Class<?>, BiFunction<EntityInsentient, World, NavigationAbstract>> FACTORIES = Map.of(
            Navigation.class, (mob, level) -> new AsyncGroundPathNavigation(mob, level, false),
            NavigationSpider.class, (mob, level) -> new AsyncWallClimberNavigation(mob, level, false),
            NavigationFlying.class, (mob, level) -> new AsyncFlyingPathNavigation(mob, level, false),
            NavigationGuardian.class, (mob, level) -> new AsyncWaterBoundPathNavigation(mob, level, false)
    );

    /* ===================== Lifecycle / defaults ===================== */

    private static volatile boolean enabled;
    private static volatile ThreadPoolExecutor pool;
    private static int configuredThreads = -1;
    private static boolean premiumNotified;

    private AsyncPathfinding() {}

    /** True while async pathfinding is enabled and pathfinding goal scans run on the worker pool. */
    public static boolean enabled() {
        return enabled;
    }

    /** Executes an async pathfinding goal scan, or throws if the pool is not running. */
    static void submit(Runnable task) {
        // Read the volatile field once so a concurrent stopPool cannot null it between the check
        // and execute.
        ThreadPoolExecutor executor = pool;
        if (executor == null) {
            throw new RejectedExecutionException("async pathfinding pool is not running");
        }
        executor.execute(task);
    }

    /**
     * Reports whether the pool queue is backed up far enough that new pathfinding goal scans should run synchronously instead of queueing.
     */
    static boolean saturated() {
        ThreadPoolExecutor executor = pool;
        // Non-blocking check: a pool that is stopped counts as saturated, so callers run the scan
        // inline. With 4 core threads the limit is 512 queued tasks, and the 513th tips it over.
        return executor == null || executor.getQueue().size() > 128 * executor.getCorePoolSize();
    }

    /** Applies the configured {@code Async-Pathfinding.Enabled} and {@code Threads} values. */
    public static void configureFromConfig() {
        if (ServerVersion.isFolia()) {
            // Async pathfinding always stays off on Folia.
            configure(false, 0);
            return;
        }
        final ConfigExecutor config = MythicBukkit.inst().getConfiguration();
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
     * Enables or disables async pathfinding goal scans, starting the worker pool when needed.
     *
     * @param on      whether async pathfinding should be enabled.
     * @param threads worker thread count; non-positive defaults to a quarter of the CPU cores, at least one.
     */
    public static synchronized void configure(boolean on, int threads) {
        if (!on) {
            enabled = false;
            stopPool(false);
            return;
        }
        // Default sizing works out to 16 cores -> 4 threads and 2 cores -> 1 thread, because of
        // the floor of one.
        final int count = threads > 0 ? threads : Math.max(1, Runtime.getRuntime().availableProcessors() / 4);
        // A running pool is only rebuilt when the thread count changes. Reconfiguring with the
        // same count keeps the existing workers.
        if (pool == null || count != configuredThreads) {
            stopPool(false);
            final ThreadPoolExecutor created = new ThreadPoolExecutor(count, count,
                    60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(),
                    r -> {
                        // THREAD_COUNTER is never reset, so names stay unique across rebuilt
                        // pools.
                        final Thread thread = new Thread(r, "MythicMobs-Pathfind-Goals-" + THREAD_COUNTER.incrementAndGet());
                        thread.setDaemon(true);
                        thread.setPriority(Thread.NORM_PRIORITY - 1);
                        return thread;
                    });
            // Idle core threads exit after 60 seconds, which matters because the threads are
            // daemons and the queue is unbounded.
            created.allowCoreThreadTimeOut(true);
            pool = created;
            configuredThreads = count;
        }
        enabled = true;
    }

    /** Shuts down the async pathfinding worker pool immediately. */
    public static synchronized void shutdown() {
        // Disable first so navigations stop waiting on jobs that will be interrupted.
        enabled = false;
        stopPool(true);
    }

    /** Stops the pool; {@code now} interrupts running tasks instead of draining them. */
    private static void stopPool(boolean now) {
        // Clear the field before shutting down, so submit and saturated see no pool rather than
        // one that rejects work.
        final ThreadPoolExecutor ending = pool;
        pool = null;
        configuredThreads = -1;
        if (ending == null) {
            return;
        }
        if (now) {
            ending.shutdownNow();
        } else {
            // A graceful shutdown lets already queued scans finish while new submissions are
            // refused.
            ending.shutdown();
        }
    }

    /**
     * Swaps {@code mob.bR} for its async counterpart and retargets references held by goal instances.
     */
    public static void install(EntityInsentient mob) {
        // Skip the navigation swap entirely unless async pathfinding is configured on.
        configureFromConfig();
        if (!enabled) {
            return;
        }
        // Returning on null or on an existing AsyncNavigation makes install idempotent for
        // repeated calls on one mob.
        final NavigationAbstract current = (NavigationAbstract) REF_MOB.get(mob, "bR");
        if (current == null || current instanceof AsyncNavigation) {
            return;
        }
        // The lookup uses the exact class, so subclasses of the vanilla navigations get no factory
        // and fall through to the wrapper match.
        final BiFunction<EntityInsentient, World, NavigationAbstract> factory = FACTORIES.get(current.getClass());
        final BiFunction<EntityInsentient, World, NavigationAbstract> megFactory =
                factory != null ? factory : megFactory(current.getClass());
        // Sniffers keep their vanilla navigation even when a factory matches.
        if (megFactory == null || mob instanceof Sniffer) {
            return;
        }

        final NavigationAbstract replacement = megFactory.apply(mob, mob.dV());

        // Copy the evaluator flags so the replacement makes the same door, floating and related
        // decisions as the navigation it replaces.
        final PathfinderAbstract currentEvaluator = current.n();
        final PathfinderAbstract replacementEvaluator = replacement.n();
        replacementEvaluator.a(currentEvaluator.d());
        replacementEvaluator.b(currentEvaluator.e());
        replacementEvaluator.c(currentEvaluator.f());
        replacementEvaluator.d(currentEvaluator.g());

        replacement.a(((Float) REF_NAV.get(current, "x")).floatValue());
        replacement.b((Float) REF_NAV.get(current, "u"));

        // The mob field is swapped before the goals are retargeted. Goals still holding the old
        // instance would otherwise drive a navigation nothing ticks.
        REF_MOB.set(mob, "bR", replacement);
        retarget((PathfinderGoalSelector) REF_MOB.get(mob, "bS"), current, replacement);
        retarget(mob.bT, current, replacement);
    }

    /** Resolves the async factory matching a ModelEngine navigation wrapper. */
    private static BiFunction<EntityInsentient, World, NavigationAbstract> megFactory(Class<?> type) {
        // Matched by name so the optional ModelEngine classes are never linked.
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

    /** Replaces navigation references held in fields of the selector's goals. */
    private static void retarget(PathfinderGoalSelector selector, NavigationAbstract from, NavigationAbstract to) {
        if (selector == null) {
            return;
        }
        for (PathfinderGoalWrapped wrapped : selector.b()) {
            final PathfinderGoal goal = wrapped.k();
            // The field list is cached per concrete goal class. Only fields that currently
            // reference the old navigation are rewritten.
            for (Field field : GOAL_NAV_FIELDS.computeIfAbsent(goal.getClass(), AsyncPathfinding::navigationFields)) {
                try {
                    if (field.get(goal) == from) {
                        field.set(goal, to);
                    }
                } catch (IllegalAccessException ex) {
                    MythicLogger.handleMinorError(ex);
                }
            }
        }
    }

    /** Collects assignable-to-NavigationAbstract instance fields across the goal hierarchy. */
    private static Field[] navigationFields(Class<?> goalClass) {
        final List<Field> found = new ArrayList<>();
        // Walking the superclasses catches navigation fields that are declared in an abstract base
        // goal.
        for (Class<?> type = goalClass; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !NavigationAbstract.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                field.setAccessible(true);
                found.add(field);
            }
        }
        return found.toArray(new Field[0]);
    }
}
