package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.pathfinding;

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
 * Core of async pathfinding. Holds the worker pool and the feature switch,
 * and swaps mob navigations for their async variants.
 */
public final class AsyncPathfinding {
    /**
     * Counters are LongAdders so worker and main threads can bump them without contention; nothing
     * shown here reads or resets them.
     */
    public static final LongAdder SUBMITTED = new LongAdder();
    public static final LongAdder COMPLETED = new LongAdder();
    public static final LongAdder FAILED = new LongAdder();
    public static final LongAdder SKIPPED_STALE = new LongAdder();
    public static final LongAdder SYNC_FALLBACK = new LongAdder();

    private static final AtomicInteger THREAD_COUNTER = new AtomicInteger();

    private static final Reflector<EntityInsentient> REF_MOB = new Reflector<>(EntityInsentient.class, "cp", "cq");
    private static final Reflector<NavigationAbstract> REF_NAV = new Reflector<>(NavigationAbstract.class, "x", "u");

    /**
     * Cached per goal class, so the reflective field scan in navigationFields runs once per class
     * rather than once per install.
     */
    private static final Map<Class<?>, Field[]> GOAL_NAVIGATION_FIELDS = new ConcurrentHashMap<>();
    /**
     * Keys are exact classes, so a subclass of a vanilla navigation gets no factory and keeps its
     * own navigation.
     */
    private static final Map<Class<?>, BiFunction<EntityInsentient, World, NavigationAbstract>> FACTORIES = Map.of(
            Navigation.class, (mob, level) -> new AsyncGroundPathNavigation(mob, level, false),
            NavigationSpider.class, (mob, level) -> new AsyncWallClimberNavigation(mob, level, false),
            NavigationFlying.class, (mob, level) -> new AsyncFlyingPathNavigation(mob, level, false),
            NavigationGuardian.class, (mob, level) -> new AsyncWaterBoundPathNavigation(mob, level, false));

    /**
     * Volatile because worker and navigation code read these without taking the class lock;
     * configuredThreads and premiumNotified are only touched under it or from configureFromConfig.
     */
    private static volatile boolean enabled;
    private static volatile ThreadPoolExecutor pool;
    private static int configuredThreads = -1;
    private static boolean premiumNotified;

    private AsyncPathfinding() {
    }

    /** Whether mobs use their async navigation classes and want worker results. */
    public static boolean enabled() {
        return enabled;
    }

    /**
     * Runs {@code task} on a worker thread.
     *
     * @throws RejectedExecutionException if the pool is not running
     */
    static void submit(Runnable task) {
        ThreadPoolExecutor exec = pool;
        if (exec == null) {
            throw new RejectedExecutionException("async pathfinding pool is not running");
        }
        exec.execute(task);
    }

    /**
     * Whether the pool is missing or its queue holds more than 128 tasks per
     * core thread.
     */
    static boolean saturated() {
        ThreadPoolExecutor exec = pool;
        // With 4 core threads the pool counts as saturated once more than 512 tasks are queued; a
        // stopped pool always counts as saturated.
        return exec == null || exec.getQueue().size() > 128 * exec.getCorePoolSize();
    }

    /**
     * Applies the current config to the pool. Safe to call repeatedly - cheap
     * when nothing changed.
     */
    public static void configureFromConfig() {
        // The pool is never started on Folia.
        if (ServerVersion.isFolia()) {
            // Runs configure(false, 0) rather than returning early, so a pool left running is
            // still stopped.
            configure(false, 0);
            return;
        }
        ConfigExecutor config = MythicBukkit.inst().getConfiguration();
        // The whole feature is premium-only; async goal scans ride along with
        // it. A free server that turns the flag on is told once, then ignored.
        if (!MythicBukkit.isVolatile()) {
            if (config.isAsyncPathfindingEnabled() && !premiumNotified) {
                // Set before logging so the notice appears once per run however often the config
                // is reapplied.
                premiumNotified = true;
                MythicLogger.log("Async pathfinding and async goal scans require Mythic Premium");
            }
            configure(false, 0);
            return;
        }
        configure(config.isAsyncPathfindingEnabled(), config.getAsyncPathfindingThreads());
    }

    /**
     * Enables or disables the feature. Safe to call repeatedly; the pool is
     * only rebuilt when it is missing or the thread count changed.
     */
    public static synchronized void configure(boolean on, int threads) {
        if (!on) {
            enabled = false;
            stopPool(false);
            return;
        }
        // A threads value of 0 or below means auto, a quarter of the cores and at least one; with
        // 6 cores that gives 6 / 4 = 1 thread.
        int size = threads > 0 ? threads : Math.max(1, Runtime.getRuntime().availableProcessors() / 4);
        if (pool == null || size != configuredThreads) {
            // Let queued and running tasks of the old pool finish.
            stopPool(false);
            // The queue is unbounded, so execute never rejects while the pool runs; saturated() is
            // the only back-pressure.
            ThreadPoolExecutor exec = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(), runnable -> {
                        Thread thread = new Thread(runnable, "MythicMobs-Pathfind-Goals-" + THREAD_COUNTER.incrementAndGet());
                        // Daemon threads keep an idle pool from holding the JVM open at shutdown.
                        thread.setDaemon(true);
                        thread.setPriority(Thread.NORM_PRIORITY - 1);
                        return thread;
                    });
            // Core threads may exit after 60 idle seconds, so an idle feature holds no threads.
            exec.allowCoreThreadTimeOut(true);
            pool = exec;
            configuredThreads = size;
        }
        enabled = true;
    }

    /** Disables the feature and stops the worker pool immediately. */
    public static synchronized void shutdown() {
        enabled = false;
        stopPool(true);
    }

    private static void stopPool(boolean now) {
        ThreadPoolExecutor exec = pool;
        // The field is cleared before the old executor shuts down, so a submit that reads pool
        // afterwards gets a RejectedExecutionException rather than a dying executor.
        pool = null;
        configuredThreads = -1;
        if (exec == null) return;
        if (now) {
            exec.shutdownNow();
        } else {
            exec.shutdown(); // Lets queued and running tasks finish.
        }
    }

    /**
     * Replaces the mob's navigation with its async variant, carrying its
     * settings over, and retargets any {@code PathfinderGoal} fields that
     * point to the old navigation.
     */
    public static void install(EntityInsentient mob) {
        // Every install reapplies the config, so a changed setting takes effect the next time a
        // mob is installed.
        configureFromConfig();
        if (!enabled) return;

        NavigationAbstract current = (NavigationAbstract) REF_MOB.get(mob, "cp");
        // The instanceof check makes install idempotent: a mob that is already swapped is left
        // alone.
        if (current == null || current instanceof AsyncNavigation) return;

        // Vanilla navigations are matched by exact class, ModelEngine wrappers by name.
        var factory = FACTORIES.get(current.getClass());
        if (factory == null) factory = megFactory(current.getClass());
        if (factory == null) return;

        // Sniffers keep their own navigation.
        if (mob instanceof Sniffer) return;

        NavigationAbstract next = factory.apply(mob, mob.an());

        // Carry the node evaluator flags and navigation settings across the swap.
        PathfinderAbstract from = current.o();
        PathfinderAbstract to = next.o();
        // The four flags are copied before the settings, both taken from the old node evaluator,
        // so the new navigation behaves like the one it replaces.
        to.a(from.d());
        to.b(from.e());
        to.c(from.f());
        to.d(from.g());
        next.a((Float) REF_NAV.get(current, "x"));
        next.b((Float) REF_NAV.get(current, "u"));

        // The field is swapped before the goals are retargeted; a goal that keeps the old
        // navigation would drive a navigation the mob no longer ticks.
        REF_MOB.set(mob, "cp", next);
        retarget((PathfinderGoalSelector) REF_MOB.get(mob, "cq"), current, next);
        retarget(mob.cr, current, next);
    }

    /**
     * ModelEngine navigation wrappers are matched by class name, since
     * ModelEngine is not a compile dependency of this module.
     */
    private static BiFunction<EntityInsentient, World, NavigationAbstract> megFactory(Class<?> navClass) {
        if (MegSupport.isWrapper(navClass, "GroundNavigationWrapper"))
            return (mob, level) -> new AsyncGroundPathNavigation(mob, level, true);
        if (MegSupport.isWrapper(navClass, "WallClimberNavigationWrapper"))
            return (mob, level) -> new AsyncWallClimberNavigation(mob, level, true);
        if (MegSupport.isWrapper(navClass, "FlyingNavigationWrapper"))
            return (mob, level) -> new AsyncFlyingPathNavigation(mob, level, true);
        if (MegSupport.isWrapper(navClass, "WaterBoundNavigationWrapper"))
            return (mob, level) -> new AsyncWaterBoundPathNavigation(mob, level, true);
        return null;
    }

    private static void retarget(PathfinderGoalSelector selector, NavigationAbstract from, NavigationAbstract to) {
        if (selector == null) return;
        for (PathfinderGoalWrapped wrapped : selector.b()) {
            PathfinderGoal goal = wrapped.k();
            for (Field field : GOAL_NAVIGATION_FIELDS.computeIfAbsent(goal.getClass(), AsyncPathfinding::navigationFields)) {
                try {
                    // Compared by identity, so only goals that hold this mob's own navigation are
                    // changed.
                    if (field.get(goal) == from) {
                        field.set(goal, to);
                    }
                } catch (IllegalAccessException exception) {
                    MythicLogger.handleMinorError(exception);
                }
            }
        }
    }

    private static Field[] navigationFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // The walk covers superclasses, so navigation fields inherited from a vanilla goal base
        // class are found too.
        for (Class<?> current = clazz; current != null && current != Object.class; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                if (NavigationAbstract.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields.toArray(new Field[0]);
    }
}
