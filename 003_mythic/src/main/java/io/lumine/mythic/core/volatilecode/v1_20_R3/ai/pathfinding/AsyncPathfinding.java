package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.pathfinding;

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
 * Replaces mobs' vanilla navigations with async ones whose paths are computed on a shared thread pool.
 *
 * <p>On Folia the feature always stays off.
 */
public final class AsyncPathfinding {

    // Path job counters.
    public static final LongAdder SUBMITTED = new LongAdder();

    /**
     * Counts path jobs that finished with a result.
     */
    public static final LongAdder COMPLETED = new LongAdder();

    /**
     * Counts path jobs that failed.
     */
    public static final LongAdder FAILED = new LongAdder();

    /**
     * Counts path jobs skipped because they were no longer current.
     */
    public static final LongAdder SKIPPED_STALE = new LongAdder();

    /**
     * Counts paths computed on the calling thread instead of the pool.
     */
    public static final LongAdder SYNC_FALLBACK = new LongAdder();

    /**
     * Numbers pool threads across rebuilds, so names stay distinct after a reconfigure.
     */
    private static final AtomicInteger THREAD_COUNTER = new AtomicInteger();

    // Reflective access to the mob's navigation field and to a float field of the navigation.
    private static final Reflector<EntityInsentient> REF_MOB = new Reflector<>(EntityInsentient.class, "bN");
    /**
     * The field name is passed again on every get and set below; both must match the server
     * mapping for this version.
     */
    private static final Reflector<NavigationAbstract> REF_NAV = new Reflector<>(NavigationAbstract.class, "u");

    /** Per goal class, the instance fields that can hold a navigation. */
    private static final Map<Class<?>, Field[]> GOAL_NAVIGATION_FIELDS = new ConcurrentHashMap<>();

    /** Async wrapper factories for the vanilla navigation classes. */
    private static final Map<Class<?>, BiFunction<EntityInsentient, World, NavigationAbstract>> FACTORIES = Map.of(
            Navigation.class, (BiFunction<EntityInsentient, World, NavigationAbstract>) (mob, level) -> new AsyncGroundPathNavigation(mob, level, false),
            NavigationSpider.class, (BiFunction<EntityInsentient, World, NavigationAbstract>) (mob, level) -> new AsyncWallClimberNavigation(mob, level, false),
            NavigationFlying.class, (BiFunction<EntityInsentient, World, NavigationAbstract>) (mob, level) -> new AsyncFlyingPathNavigation(mob, level, false),
            NavigationGuardian.class, (BiFunction<EntityInsentient, World, NavigationAbstract>) (mob, level) -> new AsyncWaterBoundPathNavigation(mob, level, false));

    /** Actual state; {@link #configure} is what turns the pool on and off. */
    private static volatile boolean enabled;

    /** The pool exists only while the feature is on. */
    private static volatile ThreadPoolExecutor pool;

    /** Thread count the pool was built with; a change in config rebuilds it. */
    private static int configuredThreads = -1;

    /** {@code true} once the one-time premium notice has been sent. */
    private static boolean premiumNotified;

    private AsyncPathfinding() {
    }

    /** {@code true} while paths are computed off the main thread. */
    public static boolean enabled() {
        return enabled;
    }

    /**
     * Reads the volatile pool once so a concurrent stopPool cannot null it between the check and
     * the execute.
     */
    static void submit(Runnable task) {
        ThreadPoolExecutor exec = pool;
        // Callers get the same exception type an executor in shutdown would throw, so one catch
        // covers both.
        if (exec == null) throw new RejectedExecutionException("async pathfinding pool is not running");
        exec.execute(task);
    }

    /** Whether the pool is gone or holds more than 128 queued tasks per core thread. */
    static boolean saturated() {
        // Single read of the volatile field; a missing pool counts as saturated so callers stop
        // submitting.
        ThreadPoolExecutor exec = pool;
        // Example: with 4 core threads the limit is 512 queued tasks; the 513th makes this true.
        return exec == null || exec.getQueue().size() > 128 * exec.getCorePoolSize();
    }

    /** Applies the current config; without Premium the feature stays off and a one-time notice is logged. */
    public static void configureFromConfig() {
        // Folia is checked before the config is read, so no premium notice is ever logged there.
        if (ServerVersion.isFolia()) {
            configure(false, 0);
            return;
        }
        ConfigExecutor config = MythicBukkit.inst().getConfiguration();

        if (!MythicBukkit.isVolatile()) {
            // The notice is logged at most once per run, since install calls this for every mob.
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
     * Flips the feature and sizes the pool; {@code threads} <= 0 means a quarter of the cores, at least one.
     * Rebuilds the pool when the size changes, or drops it entirely when turned off.
     */
    public static synchronized void configure(boolean on, int threads) {
        if (!on) {
            enabled = false;
            stopPool(false);
            return;
        }

        // Example: 16 cores with threads 0 gives 4; 2 cores gives 0, raised to 1.
        int size = threads > 0 ? threads : Math.max(1, Runtime.getRuntime().availableProcessors() / 4);
        // An unchanged size keeps the running pool and its threads.
        if (pool == null || size != configuredThreads) {
            // The old pool drains its queued tasks while the new one takes fresh work.
            stopPool(false);
            ThreadPoolExecutor exec = new ThreadPoolExecutor(
                    size, size,
                    60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(),
                    r -> {
                        Thread t = new Thread(r, "MythicMobs-Pathfind-Goals-" + THREAD_COUNTER.incrementAndGet());
                        // Daemon threads never hold the JVM open on server stop.
                        t.setDaemon(true);
                        t.setPriority(Thread.NORM_PRIORITY - 1);
                        return t;
                    });
            // Core threads may end too, so an idle pool holds no threads.
            exec.allowCoreThreadTimeOut(true); // idle threads end after 60 seconds
            pool = exec;
            configuredThreads = size;
        }
        // Set only after the pool is published, so enabled readers find a pool in place.
        enabled = true;
    }

    /** Stops everything and discards the pool's threads, letting a later {@link #configure} build a fresh one. */
    public static synchronized void shutdown() {
        enabled = false;
        stopPool(true);
    }

    private static void stopPool(boolean now) {
        ThreadPoolExecutor exec = pool;
        // Cleared before shutting down so submit and saturated stop seeing the old executor at
        // once.
        pool = null;
        // Reset so the next configure always builds a new pool.
        configuredThreads = -1;
        if (exec == null) return;

        if (now) {
            // Queued tasks are dropped and running ones interrupted.
            exec.shutdownNow();
        } else {
            // Already queued tasks still run.
            exec.shutdown();
        }
    }

    /**
     * Gives a mob an async navigation, if async navigation is on and there is one for its navigation.
     */
    public static void install(EntityInsentient mob) {
        // Re-reads config for every mob, so a config change takes effect on the next install.
        configureFromConfig();
        if (!enabled) return;

        NavigationAbstract current = (NavigationAbstract) REF_MOB.get(mob, "bN");
        // An already async navigation is left alone, which makes repeated installs harmless.
        if (current == null || current instanceof AsyncNavigation) return;

        // Lookup is by exact class; subclasses of the vanilla navigations fall through to the
        // ModelEngine check.
        BiFunction<EntityInsentient, World, NavigationAbstract> factory = FACTORIES.get(current.getClass());
        if (factory == null) factory = megFactory(current.getClass());
        if (factory == null) return; // no async counterpart for this navigation

        // Sniffers keep their own navigation.
        if (mob instanceof Sniffer) return;

        // The new navigation is built before any state is copied, so nothing changes on the mob if
        // the factory throws.
        NavigationAbstract next = factory.apply(mob, mob.dM());

        // Carry the old navigation's evaluator flags and settings over, then swap it in and point the goals at it.
        PathfinderAbstract from = current.o();
        PathfinderAbstract to = next.o();
        to.a(from.d());
        to.b(from.e());
        to.c(from.f());
        to.d(from.g());
        // The float from the old navigation is carried over unchanged; a null here would throw on
        // unboxing.
        next.a(((Float) REF_NAV.get(current, "u")).floatValue());

        // The mob's field is swapped before goals are retargeted; goals compare by identity with
        // the old instance.
        REF_MOB.set(mob, "bN", next);
        retarget(mob.bO, current, next);
        retarget(mob.bP, current, next);
    }

    /**
     * Matches by class name only, so ModelEngine need not be on the class path.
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

    /** Points every goal still holding the old navigation at the new one. */
    private static void retarget(PathfinderGoalSelector selector, NavigationAbstract from, NavigationAbstract to) {
        if (selector == null) return;
        // Both goal selectors are scanned; a goal holding another navigation is left untouched.
        for (PathfinderGoalWrapped wrapped : selector.b()) {
            PathfinderGoal goal = wrapped.k();
            // Fields are found once per goal class and reused for every later mob.
            for (Field field : GOAL_NAVIGATION_FIELDS.computeIfAbsent(goal.getClass(), AsyncPathfinding::navigationFields)) {
                try {
                    // Identity comparison: only fields holding exactly the replaced instance
                    // change.
                    if (field.get(goal) == from) field.set(goal, to);
                } catch (IllegalAccessException ex) {
                    MythicLogger.handleMinorError(ex);
                }
            }
        }
    }

    /** Every instance field up the goal's class hierarchy that can hold a navigation, made accessible. */
    private static Field[] navigationFields(Class<?> goalClass) {
        List<Field> fields = new ArrayList<>();
        // Walks superclasses too, since goals often inherit their navigation field.
        for (Class<?> type = goalClass; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Field type assignable from NavigationAbstract means only navigation-typed fields
                // are picked.
                if (!Modifier.isStatic(field.getModifiers()) && NavigationAbstract.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields.toArray(new Field[0]);
    }
}
