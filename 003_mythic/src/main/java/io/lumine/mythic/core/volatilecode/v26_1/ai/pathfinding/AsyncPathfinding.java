/*
 * Holds the process-wide switches for off-thread path searching: a fixed-size worker pool that
 * submit feeds, an enabled flag that the navigations read, and install, which replaces a mob's
 * navigation with an async counterpart. install re-reads the configuration on every call, so the
 * pool is started, resized or stopped before any swap is attempted. configure and shutdown are
 * synchronized and are the only writers of the pool and configuredThreads. The swap picks a
 * factory by exact navigation class or by wrapper class name, copies evaluator flags and path
 * settings, writes the new navigation into the mob, then repoints goal fields that still hold the
 * old one.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai.pathfinding;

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
 * Engine-wide control of asynchronous pathfinding: the worker pool settings and the per-mob
 * navigation swap done by {@link #install(Mob)}.
 */
public final class AsyncPathfinding {

    /** Path search counters. */

    public static final LongAdder SUBMITTED = new LongAdder();

    public static final LongAdder COMPLETED = new LongAdder();

    public static final LongAdder FAILED = new LongAdder();

    public static final LongAdder SKIPPED_STALE = new LongAdder();

    public static final LongAdder SYNC_FALLBACK = new LongAdder();

    /**
     * Numbers worker threads across every pool ever created, so thread names keep rising after a
     * resize instead of restarting at 1.
     */
    private static final AtomicInteger THREAD_COUNTER = new AtomicInteger();

    /**
     * Reads and writes Mob's navigation and goalSelector fields by name, since install needs to
     * replace the navigation instance in place.
     */
    private static final Reflector<Mob> REF_MOB = new Reflector<>(Mob.class, "navigation", "goalSelector");

    /**
     * Read from the old navigation only, so install can carry both values over to its replacement.
     */
    private static final Reflector<PathNavigation> REF_NAV = new Reflector<>(PathNavigation.class, "requiredPathLength", "maxVisitedNodesMultiplier");

    /** Memoised "does not override onPathfindingStart/Done" probe per mob class. */
    private static final Map<Class<?>, Boolean> MOB_CLASS_SUPPORTED = new ConcurrentHashMap<>();

    /** Reflected navigation-typed fields per goal class, resolved lazily on first encounter. */
    private static final Map<Class<?>, Field[]> GOAL_NAVIGATION_FIELDS = new ConcurrentHashMap<>();

    /**
     * Looked up with the navigation's exact getClass(), so a subclass of one of these types is not
     * found here and falls through to megFactory's class-name check; false marks a non-MEG
     * navigation.
     */
    private static final Map<Class<?>, BiFunction<Mob, Level, PathNavigation>> FACTORIES = Map.of(

            GroundPathNavigation.class, (BiFunction<Mob, Level, PathNavigation>) (mob, level) -> new AsyncGroundPathNavigation(mob, level, false),

            WallClimberNavigation.class, (BiFunction<Mob, Level, PathNavigation>) (mob, level) -> new AsyncWallClimberNavigation(mob, level, false),

            FlyingPathNavigation.class, (BiFunction<Mob, Level, PathNavigation>) (mob, level) -> new AsyncFlyingPathNavigation(mob, level, false),

            WaterBoundPathNavigation.class, (BiFunction<Mob, Level, PathNavigation>) (mob, level) -> new AsyncWaterBoundPathNavigation(mob, level, false)

    );

    /**
     * Written only under the configure lock but read by navigations every tick without locking,
     * hence volatile.
     */
    private static volatile boolean enabled;

    /**
     * Readers copy this into a local once, so a concurrent stopPool cannot null it between the
     * check and the use.
     */
    private static volatile ThreadPoolExecutor pool;

    // Size of the running pool, -1 when none is running.
    private static int configuredThreads = -1;

    /**
     * Keeps the premium notice to one log line even though install calls configureFromConfig for
     * every mob.
     */
    private static boolean premiumNotified;

    // Utilities class; instantiation prevented.
    private AsyncPathfinding() {
    }

    public static boolean enabled() {
        return enabled;
    }

    static void submit(Runnable task) {
        // Single read of the volatile field; without a pool the task is rejected rather than
        // queued.
        ThreadPoolExecutor executor = pool;

        if (executor == null) {
            throw new RejectedExecutionException("async pathfinding pool is not running");
        }

        executor.execute(task);
    }

    static boolean saturated() {
        ThreadPoolExecutor executor = pool;

        // True with no pool or when the queue holds more than 128 tasks per core thread; for
        // example, 2 threads means more than 256 queued tasks.
        return executor == null || executor.getQueue().size() > 128 * executor.getCorePoolSize();
    }

    /**
     * Resolves the settings to one of three outcomes: off on Folia, off on non-volatile builds,
     * otherwise whatever the configuration asks for.
     */
    public static void configureFromConfig() {
        // Folia always keeps pathfinding synchronous.
        if (ServerVersion.isFolia()) {
            configure(false, 0);
            return;
        }

        ConfigExecutor config = MythicBukkit.inst().getConfiguration();

        // Non-volatile builds force async off, and they log the premium notice only when the
        // configuration had requested it.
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
     * Applies the pool settings. Called by {@link #configureFromConfig()}; a thread count of 0 or
     * less means a quarter of the available processors, at least one.
     */
    public static synchronized void configure(boolean on, int threads) {
        if (!on) {
            enabled = false;
            stopPool(false);
            return;
        }

        // Example: threads 0 on 16 processors gives 4; on 2 processors 2/4 is 0, so max raises it
        // to 1.
        int size = threads > 0 ? threads : Math.max(1, Runtime.getRuntime().availableProcessors() / 4);

        // An unchanged size keeps the running pool and its queued work; only a missing pool or a
        // new size triggers a graceful stop and rebuild.
        if (pool == null || size != configuredThreads) {
            stopPool(false);
            // Core and maximum are equal and the queue is unbounded, so execute does not reject
            // for capacity while the pool runs; daemon threads do not hold the JVM open.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), runnable -> {
                Thread thread = new Thread(runnable, "MythicMobs-Pathfind-Goals-" + THREAD_COUNTER.incrementAndGet());
                thread.setDaemon(true);
                thread.setPriority(Thread.NORM_PRIORITY - 1);
                return thread;
            });

            // Lets even core threads exit after 60 idle seconds, so an idle pool holds no threads.
            executor.allowCoreThreadTimeOut(true);
            pool = executor;
            configuredThreads = size;
        }

        // Set only after a pool is in place, including when an existing pool was kept.
        enabled = true;
    }

    /**
     * Unlike configure's graceful stop, shutdownNow interrupts running searches and discards
     * queued ones.
     */
    public static synchronized void shutdown() {
        enabled = false;
        stopPool(true);
    }

    private static void stopPool(boolean now) {
        ThreadPoolExecutor executor = pool;
        // The field is cleared before shutting down, so submit and saturated already see no pool
        // while the old executor drains.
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
     * Swaps a supported vanilla or MEG navigation for its async twin, copying the node evaluator
     * flags and path settings, and points goals and target goals at the new navigation. Mobs whose
     * class overrides {@code onPathfindingStart}/{@code onPathfindingDone} keep vanilla navigation.
     */
    public static void install(Mob mob) {
        // Runs first so the enabled flag and the pool reflect the current configuration before
        // this mob is considered.
        configureFromConfig();

        if (!enabled) {
            return;
        }

        PathNavigation current = (PathNavigation) REF_MOB.get(mob, "navigation");

        // An already async navigation returns early, so calling install again on the same mob
        // changes nothing.
        if (current == null || current instanceof AsyncNavigation) {
            return;
        }

        BiFunction<Mob, Level, PathNavigation> factory = FACTORIES.get(current.getClass());

        if (factory == null) {
            factory = megFactory(current.getClass());
        }

        if (factory == null) {
            return;
        }

        // The override probe runs once per mob class and is then served from the map.
        if (!MOB_CLASS_SUPPORTED.computeIfAbsent(mob.getClass(), AsyncPathfinding::mobClassSupported)) {
            return;
        }

        // The replacement starts from its own defaults, so the door, float and fence flags and
        // both path settings are copied from the old navigation.
        PathNavigation next = factory.apply(mob, mob.level());
        NodeEvaluator from = current.getNodeEvaluator();
        NodeEvaluator to = next.getNodeEvaluator();

        to.setCanPassDoors(from.canPassDoors());
        to.setCanOpenDoors(from.canOpenDoors());
        to.setCanFloat(from.canFloat());
        to.setCanWalkOverFences(from.canWalkOverFences());
        next.setRequiredPathLength((Float) REF_NAV.get(current, "requiredPathLength"));
        next.setMaxVisitedNodesMultiplier((Float) REF_NAV.get(current, "maxVisitedNodesMultiplier"));

        // The mob's field is written first; the two retarget calls then fix goals in both the goal
        // and target selectors that cached the old instance.
        REF_MOB.set(mob, "navigation", next);
        retarget((GoalSelector) REF_MOB.get(mob, "goalSelector"), current, next);
        retarget(mob.targetSelector, current, next);
    }

    /**
     * Matches wrapper navigations by class-name suffix and builds the same async types with the
     * MEG flag set to true; null means no async twin exists.
     */
    private static BiFunction<Mob, Level, PathNavigation> megFactory(Class<?> type) {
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

    private static boolean mobClassSupported(Class<?> mobClass) {
        try {
            // getMethod sees public methods, including inherited ones; the class is supported only
            // when Mob declares both, that is, when neither is overridden.
            return mobClass.getMethod("onPathfindingStart").getDeclaringClass() == Mob.class
                    && mobClass.getMethod("onPathfindingDone").getDeclaringClass() == Mob.class;
        } catch (NoSuchMethodException ex) {
            return false; // stay vanilla if the hooks cannot be found
        }
    }

    /**
     * Compares by identity, so only fields holding exactly the old navigation are replaced; an
     * access failure is logged and the loop moves on to the next field.
     */
    private static void retarget(GoalSelector selector, PathNavigation from, PathNavigation to) {
        if (selector == null) {
            return;
        }

        for (WrappedGoal wrapped : selector.getAvailableGoals()) {
            Goal goal = wrapped.getGoal();

            for (Field field : GOAL_NAVIGATION_FIELDS.computeIfAbsent(goal.getClass(), AsyncPathfinding::navigationFields)) {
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

    /**
     * Walks the class and its superclasses up to Object, collecting non-static fields typed as
     * PathNavigation or a subtype and making each accessible; a goal with none yields an empty
     * array.
     */
    private static Field[] navigationFields(Class<?> goalClass) {
        List<Field> fields = new ArrayList<>();

        for (Class<?> type = goalClass; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && PathNavigation.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }

        return fields.toArray(new Field[0]);
    }
}
