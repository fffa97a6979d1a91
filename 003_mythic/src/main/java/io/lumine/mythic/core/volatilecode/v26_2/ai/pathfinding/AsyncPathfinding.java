/*
 * Replaces a mob's vanilla path navigation with an async counterpart, and runs the single static
 * thread pool that those counterparts submit solves to. configureFromConfig feeds configure, which
 * builds, resizes or stops the pool and flips the enabled flag; submit and saturated read the pool
 * through a volatile field. install re-reads the config and picks a factory by the navigation's
 * exact class or by a ModelEngine wrapper name. It then copies the evaluator flags and path limits
 * across, swaps the navigation into the mob by reflection, and repoints goal fields that still
 * hold the old one.
 */
package io.lumine.mythic.core.volatilecode.v26_2.ai.pathfinding;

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

public final class AsyncPathfinding {

    /**
     * LongAdder counters, so many solver threads can add to them without contending on one atomic
     * value.
     */
    public static final LongAdder SUBMITTED = new LongAdder();
    public static final LongAdder COMPLETED = new LongAdder();
    public static final LongAdder FAILED = new LongAdder();
    public static final LongAdder SKIPPED_STALE = new LongAdder();
    public static final LongAdder SYNC_FALLBACK = new LongAdder();

    private static final AtomicInteger THREAD_COUNTER = new AtomicInteger();
    /**
     * Named-field reflective access to the mob's navigation and goal selector, and to the two
     * float limits that install copies from the old navigation to the new one.
     */
    private static final Reflector<Mob> REF_MOB = new Reflector<>(Mob.class, "navigation", "goalSelector");
    private static final Reflector<PathNavigation> REF_NAV = new Reflector<>(PathNavigation.class, "requiredPathLength", "maxVisitedNodesMultiplier");

    /**
     * Per-class caches filled through computeIfAbsent, so each mob class's hook check and each
     * goal class's field scan runs once and is then reused.
     */
    private static final Map<Class<?>, Boolean> MOB_CLASS_SUPPORTED = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Field[]> GOAL_NAVIGATION_FIELDS = new ConcurrentHashMap<>();

    /** Async navigation factory per vanilla navigation class, used by {@link #install(Mob)}. */
    private static final Map<Class<?>, BiFunction<Mob, Level, PathNavigation>> FACTORIES = Map.of(
            GroundPathNavigation.class, (mob, level) -> new AsyncGroundPathNavigation(mob, level, false),
            WallClimberNavigation.class, (mob, level) -> new AsyncWallClimberNavigation(mob, level, false),
            FlyingPathNavigation.class, (mob, level) -> new AsyncFlyingPathNavigation(mob, level, false),
            WaterBoundPathNavigation.class, (mob, level) -> new AsyncWaterBoundPathNavigation(mob, level, false));

    /**
     * Volatile because other threads read these while the synchronized configure and shutdown
     * write them.
     */
    private static volatile boolean enabled;
    private static volatile ThreadPoolExecutor pool;
    /**
     * Size the current pool was built with, or -1 when there is none; configure compares against
     * it to decide on a rebuild.
     */
    private static int configuredThreads = -1;
    /**
     * Keeps the premium notice to at most one log line, even though the config is re-read on every
     * install.
     */
    private static boolean premiumNotified;

    private AsyncPathfinding() {
    }

    public static boolean enabled() {
        return enabled;
    }

    /** Runs a solve off the server thread; {@link RejectedExecutionException} once the pool stops. */
    static void submit(Runnable task) {
        // The volatile field is read once, so a concurrent stop cannot null it between the check
        // and execute; a pool that is already shut down makes execute throw
        // RejectedExecutionException instead.
        ThreadPoolExecutor executor = pool;
        if (executor == null) {
            throw new RejectedExecutionException("async pathfinding pool is not running");
        }
        executor.execute(task);
    }

    /** True when there is no pool or pending solves already dwarf the pool's capacity. */
    static boolean saturated() {
        ThreadPoolExecutor executor = pool;
        // The queue is unbounded, so execute never refuses work while the pool is running, and
        // this threshold is the only back-pressure signal. With 2 core threads, saturation starts
        // once more than 256 tasks are waiting.
        return executor == null || executor.getQueue().size() > 128 * executor.getCorePoolSize();
    }

    /**
     * Syncs the toggle and pool size from the live config. Disabled on Folia and on non-premium builds.
     */
    public static void configureFromConfig() {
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

    public static synchronized void configure(boolean on, int threads) {
        if (!on) {
            enabled = false;
            stopPool(false);
            return;
        }
        // Zero or negative means a quarter of the processors, but at least one: 16 processors give
        // 4 threads, and 2 processors give max(1, 0) = 1.
        int size = threads > 0 ? threads : Math.max(1, Runtime.getRuntime().availableProcessors() / 4);
        // A rebuild happens only when there is no pool or the size changed; the same size keeps
        // the running pool and its queued solves.
        if (pool == null || size != configuredThreads) {
            // The old pool is shut down gently, so solves already queued on it still finish.
            stopPool(false);
            ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(), runnable -> {
                // Daemon threads do not hold the JVM open at exit, and priority 4 is one below
                // Thread.NORM_PRIORITY.
                Thread thread = new Thread(runnable, "MythicMobs-Pathfind-Goals-" + THREAD_COUNTER.incrementAndGet());
                thread.setDaemon(true);
                thread.setPriority(4);
                return thread;
            });
            // Even core threads exit after 60 idle seconds, so an unused pool holds no threads.
            executor.allowCoreThreadTimeOut(true);
            pool = executor;
            configuredThreads = size;
        }
        enabled = true;
    }

    public static synchronized void shutdown() {
        enabled = false;
        // shutdownNow interrupts running solves and drops queued ones, unlike the gentle stop used
        // when reconfiguring.
        stopPool(true);
    }

    private static void stopPool(boolean now) {
        ThreadPoolExecutor executor = pool;
        // The field is cleared before shutting down, so submit and saturated see no pool at once.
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
     * Swaps one mob's navigation for its async twin, or does nothing when disabled or unsupported.
     */
    public static void install(Mob mob) {
        // Config changes therefore take effect at the next install without any separate reload
        // step.
        configureFromConfig();
        if (!enabled) {
            return;
        }
        PathNavigation current = (PathNavigation) REF_MOB.get(mob, "navigation");
        // Skipping navigations that are already async makes repeated installs on the same mob
        // harmless.
        if (current == null || current instanceof AsyncNavigation) {
            return;
        }
        // Lookup uses the exact runtime class, so a subclass of a vanilla navigation gets no
        // factory unless it matches a ModelEngine wrapper name.
        BiFunction<Mob, Level, PathNavigation> factory = FACTORIES.get(current.getClass());
        if (factory == null) {
            factory = megFactory(current.getClass());
        }
        if (factory == null || !MOB_CLASS_SUPPORTED.computeIfAbsent(mob.getClass(), AsyncPathfinding::mobClassSupported)) {
            return;
        }
        PathNavigation next = factory.apply(mob, mob.level());
        // The new navigation starts from its own defaults, so the door, float and fence abilities
        // and both path limits are copied before the swap; otherwise the mob would path by
        // different rules.
        NodeEvaluator from = current.getNodeEvaluator();
        NodeEvaluator to = next.getNodeEvaluator();
        to.setCanPassDoors(from.canPassDoors());
        to.setCanOpenDoors(from.canOpenDoors());
        to.setCanFloat(from.canFloat());
        to.setCanWalkOverFences(from.canWalkOverFences());
        next.setRequiredPathLength((Float) REF_NAV.get(current, "requiredPathLength"));
        next.setMaxVisitedNodesMultiplier((Float) REF_NAV.get(current, "maxVisitedNodesMultiplier"));
        REF_MOB.set(mob, "navigation", next);
        // Goals that captured the old navigation in a field would otherwise keep steering it
        // instead of the installed one.
        retarget((GoalSelector) REF_MOB.get(mob, "goalSelector"), current, next);
        retarget(mob.targetSelector, current, next);
    }

    /** Factory for a ModelEngine navigation wrapper, or null when the type is not one. */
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

    /**
     * Supported only when the mob class does not override the pathfinding start/done hooks.
     */
    private static boolean mobClassSupported(Class<?> mobClass) {
        try {
            // getMethod sees public methods, including inherited ones; the class qualifies only if
            // both hooks resolve to Mob itself. A failed lookup counts as unsupported.
            return mobClass.getMethod("onPathfindingStart").getDeclaringClass() == Mob.class
                    && mobClass.getMethod("onPathfindingDone").getDeclaringClass() == Mob.class;
        } catch (NoSuchMethodException ex) {
            return false;
        }
    }

    /**
     * Repoints every navigation reference in a goal selector from the vanilla navigation to its async twin.
     */
    private static void retarget(GoalSelector selector, PathNavigation from, PathNavigation to) {
        if (selector == null) {
            return;
        }
        for (WrappedGoal wrapped : selector.getAvailableGoals()) {
            Goal goal = wrapped.getGoal();
            for (Field field : GOAL_NAVIGATION_FIELDS.computeIfAbsent(goal.getClass(), AsyncPathfinding::navigationFields)) {
                try {
                    // Uses an identity check, so only fields holding exactly the old navigation
                    // change.
                    if (field.get(goal) == from) {
                        field.set(goal, to);
                    }
                } catch (IllegalAccessException ex) {
                    // An unwritable field is logged as minor, and the loop continues with the
                    // rest.
                    MythicLogger.handleMinorError(ex);
                }
            }
        }
    }

    private static Field[] navigationFields(Class<?> goalClass) {
        List<Field> fields = new ArrayList<>();
        // Walks the superclass chain up to, but not including, Object, so fields declared in
        // parent goal classes are found too.
        for (Class<?> type = goalClass; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Keeps only instance fields whose declared type is PathNavigation or a subtype of
                // it.
                if (Modifier.isStatic(field.getModifiers()) || !PathNavigation.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                // Made accessible once here, so every later retarget can read and write private
                // fields.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields.toArray(new Field[0]);
    }
}
