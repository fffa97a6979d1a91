package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.pathfinding;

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
 * Entry point for MythicMobs async pathfinding.
 *
 * <p>Owns the pathfinding thread pool and, through {@link #install}, replaces the navigation of a
 * {@link EntityInsentient} with an async variant and re-points any goal that already captured the
 * old instance.
 */
public final class AsyncPathfinding {

    /**
     * Pathfinding counters.
     */
    public static final LongAdder SUBMITTED = new LongAdder();
    /**
     * Each counter is only ever incremented, so a reading is a running total since class load; a
     * rate comes from the difference between two reads.
     */
    public static final LongAdder COMPLETED = new LongAdder();
    public static final LongAdder FAILED = new LongAdder();
    public static final LongAdder SKIPPED_STALE = new LongAdder();
    public static final LongAdder SYNC_FALLBACK = new LongAdder();

    /* Whether async pathfinding is active. */
    private static volatile boolean enabled;
    /**
     * Volatile so that submit and saturated, which run outside the lock, see a fully built pool or
     * null; each reads it once into a local so a concurrent stopPool cannot null it mid-call.
     */
    private static volatile ThreadPoolExecutor pool;
    /**
     * -1 never equals a real size (always at least 1), so the next configure after a stop always
     * builds a new pool.
     */
    private static int configuredThreads = -1;
    private static final AtomicInteger THREAD_COUNTER = new AtomicInteger();

    /**
     * Field names are looked up by the given strings; the same strings must be passed to get and
     * set below.
     */
    private static final Reflector<EntityInsentient> REF_MOB = new Reflector<>(EntityInsentient.class, "bE", "bF");
    private static final Reflector<NavigationAbstract> REF_NAV = new Reflector<>(NavigationAbstract.class, "x", "u");

    /**
     * Goal class -> its navigation-typed declared fields, resolved once per goal class. After a
     * swap these are re-pointed at the new navigation.
     */
    private static final Map<Class<?>, Field[]> GOAL_NAVIGATION_FIELDS = new ConcurrentHashMap<>();

    /**
     * Navigation implementations that have an async clone.
     */
    private static final Map<Class<?>, BiFunction<EntityInsentient, World, NavigationAbstract>> FACTORIES = Map.of(
            Navigation.class, (mob, level) -> new AsyncGroundPathNavigation(mob, level, false),
            NavigationSpider.class, (mob, level) -> new AsyncWallClimberNavigation(mob, level, false),
            NavigationFlying.class, (mob, level) -> new AsyncFlyingPathNavigation(mob, level, false),
            NavigationGuardian.class, (mob, level) -> new AsyncWaterBoundPathNavigation(mob, level, false));

    private static boolean premiumNotified;

    private AsyncPathfinding() {
    }

    /**
     * @return whether the feature is switched on
     */
    public static boolean enabled() {
        return enabled;
    }

    /**
     * Runs a pathfinding job on the pool.
     *
     * @throws RejectedExecutionException if the pool is not running or refused the work
     */
    static void submit(Runnable task) {
        // Read once: the pool may be swapped or stopped between the null check and execute.
        ThreadPoolExecutor executor = pool;
        if (executor == null) {
            throw new RejectedExecutionException("async pathfinding pool is not running");
        }
        executor.execute(task);
    }

    /**
     * @return whether the pool is not running or its queue is too deep to take more searches
     */
    static boolean saturated() {
        ThreadPoolExecutor executor = pool;
        // With 2 core threads, more than 256 queued searches counts as saturated. The queue itself
        // is unbounded, so this check is the only back-pressure.
        return executor == null || executor.getQueue().size() > 128 * executor.getCorePoolSize();
    }

    /**
     * Reads the feature from the configuration and (re)creates the pool accordingly.
     *
     * <p>Only a Premium (volatile) server may run it; on a free server the option is ignored
     * and a one-time notice is logged.
     */
    public static void configureFromConfig() {
        // Checked before the configuration is read, so on Folia the option has no effect whatever
        // it says.
        if (ServerVersion.isFolia()) {
            // Never enabled on Folia.
            configure(false, 0);
            return;
        }
        ConfigExecutor config = MythicBukkit.inst().getConfiguration();
        if (!MythicBukkit.isVolatile()) {
            // Logged at most once per run, although this method is called on every install.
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
     * Switches the feature on or off.
     *
     * @param on whether the feature should be used
     * @param threads the number of pathfinding threads, or {@code <= 0} for the default
     *            ({@code max(1, availableProcessors / 4)})
     */
    public static synchronized void configure(boolean on, int threads) {
        if (!on) {
            enabled = false;
            stopPool(false);
            return;
        }
        // With 16 processors and threads <= 0 the size is 4; with 2 processors, 2/4 is 0, so max
        // gives 1.
        int size = threads > 0 ? threads : Math.max(1, Runtime.getRuntime().availableProcessors() / 4);
        // The pool is rebuilt only when the size changes, so calling this on every install while
        // nothing changes keeps the running pool.
        if (pool == null || size != configuredThreads) {
            // A graceful stop lets searches already queued on the old pool finish while new work
            // goes to the new pool.
            stopPool(false);
            ThreadPoolExecutor executor = new ThreadPoolExecutor(
                    size, size, 60, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(),
                    r -> {
                        // The counter keeps growing across rebuilds, so thread names are not
                        // reused.
                        Thread t = new Thread(r, "MythicMobs-Pathfind-Goals-" + THREAD_COUNTER.incrementAndGet());
                        // Daemon threads do not keep the JVM alive at shutdown.
                        t.setDaemon(true);
                        /* Slightly below normal priority. */
                        t.setPriority(Thread.NORM_PRIORITY - 1);
                        return t;
                    });
            // Core threads time out too, so an idle pool drops to zero threads after 60 seconds
            // and starts them again on demand.
            executor.allowCoreThreadTimeOut(true);
            pool = executor;
            configuredThreads = size;
        }
        enabled = true;
    }

    /**
     * Switches the feature off and stops the pool. Subsequent {@link #submit} calls are rejected.
     */
    public static synchronized void shutdown() {
        enabled = false;
        // Unlike configure(false), this interrupts running searches and drops queued ones.
        stopPool(true);
    }

    private static void stopPool(boolean now) {
        ThreadPoolExecutor executor = pool;
        // The field is cleared before stopping, so new submits are rejected at once instead of
        // reaching a shutting-down executor.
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
     * Swaps a mob's navigation for an async clone.
     *
     * <p>Nothing happens when the feature is off, when the navigation is missing or already async,
     * when its class is neither a known vanilla navigation nor a known MEG wrapper, or when the mob
     * is a sniffer. Otherwise the node evaluator flags and navigation settings are copied to the
     * clone and goals holding the old navigation are re-pointed at the new one.
     *
     * @param mob the mob to swap the navigation of
     */
    public static void install(EntityInsentient mob) {
        // The configuration is re-read on every install, so a config reload takes effect for mobs
        // spawned after it.
        configureFromConfig();
        if (!enabled) {
            return;
        }
        NavigationAbstract current = (NavigationAbstract) REF_MOB.get(mob, "bE");
        // An already async navigation is skipped, so calling install twice does not wrap or clone
        // again.
        if (current == null || current instanceof AsyncNavigation) {
            return;
        }
        // The lookup is by exact class, so a subclass of a vanilla navigation gets no factory
        // unless it matches a MEG wrapper name.
        BiFunction<EntityInsentient, World, NavigationAbstract> factory = FACTORIES.get(current.getClass());
        if (factory == null) {
            factory = megFactory(current.getClass());
        }
        if (factory == null || mob instanceof Sniffer) {
            // Sniffers keep their own navigation.
            return;
        }
        NavigationAbstract next = factory.apply(mob, mob.dV());
        /* Carry over the node evaluator flags and navigation settings of the old navigation. */
        PathfinderAbstract from = current.n();
        PathfinderAbstract to = next.n();
        to.a(from.d());
        to.b(from.e());
        to.c(from.f());
        to.d(from.g());
        next.a(((Float) REF_NAV.get(current, "x")).floatValue());
        next.b(((Float) REF_NAV.get(current, "u")).floatValue());
        // The mob field is replaced before retargeting, so goals are switched only after the mob
        // already uses the clone.
        REF_MOB.set(mob, "bE", next);
        retarget((PathfinderGoalSelector) REF_MOB.get(mob, "bF"), current, next);
        // Both selectors are scanned, since goals in either one may hold the old navigation.
        retarget(mob.bG, current, next);
    }

    /**
     * A factory for a MEG wrapper navigation, or {@code null} when {@code type} is unrecognized.
     */
    private static BiFunction<EntityInsentient, World, NavigationAbstract> megFactory(Class<?> type) {
        // Names are matched by suffix only, so the package prefix of the wrapper does not matter.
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

    private static void retarget(PathfinderGoalSelector selector, NavigationAbstract from, NavigationAbstract to) {
        if (selector == null) {
            return;
        }
        // Only goals registered at this moment are re-pointed; goals added later see whatever
        // navigation they are given.
        for (PathfinderGoalWrapped wrapped : selector.b()) {
            PathfinderGoal goal = wrapped.k();
            for (Field field : GOAL_NAVIGATION_FIELDS.computeIfAbsent(goal.getClass(), AsyncPathfinding::navigationFields)) {
                try {
                    // Compared by identity, so a field pointing at some other navigation is left
                    // alone.
                    if (field.get(goal) == from) {
                        field.set(goal, to);
                    }
                } catch (IllegalAccessException ex) {
                    /* Must never abort entity creation. */
                    MythicLogger.handleMinorError(ex);
                }
            }
        }
    }

    /**
     * Includes fields inherited from superclasses. The result is cached per goal class, so an
     * empty array is cached too and the class is not scanned again.
     */
    private static Field[] navigationFields(Class<?> goalClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> clazz = goalClass; clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())
                        && NavigationAbstract.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields.toArray(new Field[0]);
    }
}
