/*
 * Holds the on/off switch and the worker pool for off-thread path searches, and swaps a mob's
 * navigation for an async one. configureFromConfig picks the switch and the thread count, and
 * configure builds, resizes or stops the shared ThreadPoolExecutor under the class lock. submit
 * and saturated read the volatile pool without locking. install, run per mob, picks a factory by
 * the current navigation's exact class or wrapper name, copies settings onto the new navigation,
 * stores it on the mob, and points every goal that held the old navigation at the new one.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.pathfinding;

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
 * Off-thread path search for mob navigations.
 */
public final class AsyncPathfinding {

    /**
     * Counters shared across threads; LongAdder keeps increments from many threads cheap, and
     * sum() gives the total.
     */
    public static final LongAdder SUBMITTED = new LongAdder();
    public static final LongAdder COMPLETED = new LongAdder();
    public static final LongAdder FAILED = new LongAdder();
    public static final LongAdder SKIPPED_STALE = new LongAdder();
    public static final LongAdder SYNC_FALLBACK = new LongAdder();
    /**
     * Numbers worker threads across every pool built here, so thread names stay distinct after a
     * resize.
     */
    private final static AtomicInteger THREAD_COUNTER = new AtomicInteger();
    /**
     * Reflective access to the mob's fields "cr" and "cs"; install casts the first to
     * NavigationAbstract and the second to PathfinderGoalSelector.
     */
    private final static Reflector<EntityInsentient> REF_MOB = new Reflector<>(EntityInsentient.class, "cr", "cs");
    /**
     * Fields "x" and "u" of the old navigation, read as Float and copied to the new one in
     * install.
     */
    private final static Reflector<NavigationAbstract> REF_NAV = new Reflector<>(NavigationAbstract.class, "x", "u");

    /**
     * For each goal class, its instance fields typed as a navigation; navigationFields fills an
     * entry once per class and retarget reuses it.
     */
    private final static Map<Class<?>, Field[]> GOAL_NAVIGATION_FIELDS = new ConcurrentHashMap<>();

    /**
     * Keyed by exact class, because install looks up current.getClass(): a subclass of these
     * navigations misses here and falls through to megFactory.
     */
    private final static Map<Class<?>, BiFunction<EntityInsentient, World, NavigationAbstract>> FACTORIES = Map.of(
            Navigation.class, (mob, level) -> new AsyncGroundPathNavigation(mob, level, false),
            NavigationSpider.class, (mob, level) -> new AsyncWallClimberNavigation(mob, level, false),
            NavigationFlying.class, (mob, level) -> new AsyncFlyingPathNavigation(mob, level, false),
            NavigationGuardian.class, (mob, level) -> new AsyncWaterBoundPathNavigation(mob, level, false));

    /**
     * Volatile, so enabled() and the tick paths see changes made under the class lock without
     * taking it.
     */
    private static volatile boolean enabled;
    private static volatile ThreadPoolExecutor pool;
    /**
     * Size of the live pool, or -1 when none runs, so the next configure always builds one;
     * touched only from synchronized methods.
     */
    private static int configuredThreads = -1;
    private static boolean premiumNotified;

    private AsyncPathfinding() {
    }

    public static boolean enabled() {
        return enabled;
    }

    /** @throws java.util.concurrent.RejectedExecutionException if the pool is stopped */
    static void submit(Runnable task) {
        // Read once into a local, because a concurrent stopPool may null the field between the
        // check and the call.
        ThreadPoolExecutor current = pool;
        if (current == null) {
            throw new RejectedExecutionException("async pathfinding pool is not running");
        }
        current.execute(task);
    }

    static boolean saturated() {
        ThreadPoolExecutor current = pool;
        // A missing pool counts as saturated. Otherwise the limit scales with the pool: with 2
        // core threads, more than 256 queued tasks is saturated.
        return current == null || current.getQueue().size() > 128 * current.getCorePoolSize();
    }

    /** Applies the configured async pathfinding settings. */
    public static void configureFromConfig() {
        // Not available on Folia.
        if (ServerVersion.isFolia()) {
            configure(false, 0);
            return;
        }

        ConfigExecutor config = MythicBukkit.inst().getConfiguration();
        if (!MythicBukkit.isVolatile()) {
            // Async pathfinding requires Mythic Premium.
            if (config.isAsyncPathfindingEnabled() && !premiumNotified) {
                premiumNotified = true;
                MythicLogger.log("Async pathfinding and async goal scans require Mythic Premium");
            }
            configure(false, 0);
            return;
        }
        // Both values are read fresh on each call; configure keeps the running pool when the
        // thread count is unchanged.
        configure(config.isAsyncPathfindingEnabled(), config.getAsyncPathfindingThreads());
    }

    public static synchronized void configure(boolean on, int threads) {
        // Disabling uses the gentle stop: running and queued tasks still finish, but new submits
        // are rejected.
        if (!on) {
            enabled = false;
            stopPool(false);
            return;
        }
        // A non-positive count means a quarter of the processors, at least one: 8 processors give
        // 2 threads, and 2 processors give 0, raised to 1.
        int size = threads > 0 ? threads : Math.max(1, Runtime.getRuntime().availableProcessors() / 4);
        if (pool == null || size != configuredThreads) {
            stopPool(false);
            // Core equals max and the queue is unbounded, so the pool never grows past size
            // threads and extra work waits in the queue.
            ThreadPoolExecutor next = new ThreadPoolExecutor(size, size, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), runnable -> {
                Thread thread = new Thread(runnable, "MythicMobs-Pathfind-Goals-" + THREAD_COUNTER.incrementAndGet());
                thread.setDaemon(true);
                thread.setPriority(Thread.NORM_PRIORITY - 1);
                return thread;
            });
            // Even core threads exit after 60 idle seconds; the executor starts new ones when work
            // arrives.
            next.allowCoreThreadTimeOut(true);
            pool = next;
            configuredThreads = size;
        }
        enabled = true;
    }

    public static synchronized void shutdown() {
        enabled = false;
        // shutdownNow interrupts running workers and drops queued tasks, unlike the gentle stop
        // used when reconfiguring.
        stopPool(true);
    }

    private static void stopPool(boolean now) {
        ThreadPoolExecutor old = pool;
        // Cleared before the shutdown call, so submit and saturated stop using the old pool at
        // once.
        pool = null;
        configuredThreads = -1;
        if (old == null) {
            return;
        }
        if (now) {
            old.shutdownNow();
        } else {
            old.shutdown();
        }
    }

    /** Hot path: replaces the mob's navigation when the config allows; no-op when disabled. */
    public static void install(EntityInsentient mob) {
        // Re-reads the config on every call, so a changed setting takes effect at the next
        // install.
        configureFromConfig();
        if (!enabled) {
            return;
        }

        NavigationAbstract current = (NavigationAbstract) REF_MOB.get(mob, "cr");
        // Nothing to replace, or already async, so a second install on the same mob changes
        // nothing.
        if (current == null || current instanceof AsyncNavigation) {
            return;
        }

        BiFunction<EntityInsentient, World, NavigationAbstract> factory = FACTORIES.get(current.getClass());
        if (factory == null) {
            factory = megFactory(current.getClass());
        }
        if (factory == null || mob instanceof Sniffer) {
            return;
        }
        // Built before the swap, so the flags and the "x" and "u" values can still be read from
        // the old navigation.
        NavigationAbstract next = factory.apply(mob, mob.ao());

        // Copy the old evaluator's movement flags to the new one.
        PathfinderAbstract from = current.o();
        PathfinderAbstract to = next.o();
        to.a(from.d());
        to.b(from.e());
        to.c(from.f());
        to.d(from.g());
        next.a(((Float) REF_NAV.get(current, "x")).floatValue());
        next.b((Float) REF_NAV.get(current, "u"));

        REF_MOB.set(mob, "cr", next);
        // goals hold their own reference to the old navigation, retarget it by hand
        retarget((PathfinderGoalSelector) REF_MOB.get(mob, "cs"), current, next);
        // The selector in ct is handled the same way as the one in "cs", so goals in either one
        // move to the new navigation.
        retarget(mob.ct, current, next);
    }

    /**
     * Resolves ModelEngine navigation wrapper classes to their async counterparts.
     */
    private static BiFunction<EntityInsentient, World, NavigationAbstract> megFactory(Class<?> type) {
        // Each match builds the navigation with its wrapper flag set to true; a type that matches
        // none gets null, and install stops.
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

    /** Swaps the old navigation for the new one in every goal drawing from it. */
    private static void retarget(PathfinderGoalSelector selector, NavigationAbstract from, NavigationAbstract to) {
        if (selector == null) {
            return;
        }
        for (PathfinderGoalWrapped wrapped : selector.b()) {
            PathfinderGoal goal = wrapped.k();
            for (Field field : GOAL_NAVIGATION_FIELDS.computeIfAbsent(goal.getClass(), AsyncPathfinding::navigationFields)) {
                try {
                    // Identity check: only a field holding this exact old instance is replaced, so
                    // a goal using some other navigation keeps it.
                    if (field.get(goal) == from) {
                        field.set(goal, to);
                    }
                } catch (IllegalAccessException ex) {
                    // An inaccessible field is logged and skipped; the other fields and goals are
                    // still processed.
                    MythicLogger.handleMinorError(ex);
                }
            }
        }
    }

    private static Field[] navigationFields(Class<?> goalClass) {
        List<Field> fields = new ArrayList<>();
        // Walks up the superclass chain, stopping before Object, so private fields declared in
        // superclasses are found too.
        for (Class<?> type = goalClass; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !NavigationAbstract.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                // Made accessible once here, so retarget can later read and write private fields.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields.toArray(new Field[0]);
    }
}
