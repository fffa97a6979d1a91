package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.pathfinding;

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
 * Entry point for async pathfinding. Swaps a mob's navigation for an async variant, points the mob's goals that
 * held the old navigation at the new one, and manages the worker pool.
 */
public final class AsyncPathfinding {

    /**
     * Pathfinding statistics counters.
     */
    public static final LongAdder
            SUBMITTED = new LongAdder(), COMPLETED = new LongAdder(), FAILED = new LongAdder(),
            SKIPPED_STALE = new LongAdder(), SYNC_FALLBACK = new LongAdder();
    /**
     * Only feeds worker thread names, so each pool recreation continues the numbering instead of
     * reusing names.
     */
    private static final AtomicInteger THREAD_COUNTER = new AtomicInteger();

    /**
     * Reflective access to the mob's navigation field and to a float field of the navigation.
     */
    private static final Reflector<EntityInsentient> REF_MOB = new Reflector<>(EntityInsentient.class, "bV");
    private static final Reflector<NavigationAbstract> REF_NAV = new Reflector<>(NavigationAbstract.class, "u");

    /**
     * Caches which fields in a goal are navigations.
     */
    private static final Map<Class<?>, Field[]> GOAL_NAVIGATION_FIELDS = new ConcurrentHashMap<>();

    /**
     * {@code enabled} is set from {@link ConfigExecutor#isAsyncPathfindingEnabled()}; the pool size from
     * {@link ConfigExecutor#getAsyncPathfindingThreads()}.
     */
    private static volatile boolean enabled;
    /**
     * Volatile so submit and saturated can read the pool without locking; configure and stopPool
     * write it under the class lock.
     */
    private static volatile ThreadPoolExecutor pool;
    /**
     * -1 means no pool is running, so any positive size requested next differs from it and forces
     * a new pool.
     */
    private static int configuredThreads = -1;
    /**
     * Makes the Premium notice log once per server run however often install reconfigures.
     */
    private static boolean premiumNotified;

    private AsyncPathfinding() {
    }

    public static boolean enabled() {
        return enabled;
    }

    /**
     * Enqueue a pathfind or goal scan task.
     */
    static void submit(Runnable task) {
        // Read into a local once so a concurrent stopPool cannot null the field between the check
        // and execute.
        ThreadPoolExecutor p = pool;
        // Callers must expect this once the pool is stopped; a shut-down executor also rejects
        // through its default handler.
        if (p == null) throw new RejectedExecutionException("async pathfinding pool is not running");
        p.execute(task);
    }

    /**
     * Whether there is no pool or its queue holds more than 128 tasks per core thread.
     */
    static boolean saturated() {
        ThreadPoolExecutor p = pool;
        // Example: with 2 core threads the pool counts as saturated once more than 256 tasks are
        // queued. The queue is unbounded, so this is the only backpressure signal.
        return p == null || p.getQueue().size() > 128 * p.getCorePoolSize();
    }

    /**
     * Configures from the plugin configuration. Always disabled on Folia and when {@link MythicBukkit#isVolatile()}
     * is false.
     */
    public static void configureFromConfig() {
        // Checked first, so Folia never reads the configuration.
        if (ServerVersion.isFolia()) {
            configure(false, 0);
            return;
        }
        ConfigExecutor config = MythicBukkit.inst().getConfiguration();
        if (!MythicBukkit.isVolatile()) {
            // Logs only when the user actually asked for the feature.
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
     * Enables or disables async pathfinding and recreates the worker pool when the thread count changes. A
     * non-positive thread count uses a quarter of the available processors, at least one.
     */
    public static synchronized void configure(boolean on, int threads) {
        if (!on) {
            enabled = false;
            stopPool(false);
            return;
        }
        // Example: 12 processors give 3 threads; 2 processors give 0 by integer division, raised
        // to 1.
        int size = threads > 0 ? threads : Math.max(
                1,
                Runtime.getRuntime()
                        .availableProcessors() / 4
        );
        // An unchanged size keeps the running pool, so reconfiguring on every install is cheap.
        if (pool == null || size != configuredThreads) {
            // The old pool finishes its queued tasks while the new one takes fresh submissions.
            stopPool(false);
            // Core and max are equal and the queue is unbounded, so the pool never grows past size
            // threads.
            ThreadPoolExecutor created = new ThreadPoolExecutor(
                    size, size,
                    60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(),
                    r -> {
                        Thread t = new Thread(r, "MythicMobs-Pathfind-Goals-" + THREAD_COUNTER.incrementAndGet());
                        // Daemon threads keep leftover workers from blocking JVM exit.
                        t.setDaemon(true);
                        t.setPriority(Thread.NORM_PRIORITY - 1);
                        return t;
                    }
            );
            // Without this, core threads would stay alive forever; with it, idle workers exit
            // after 60 seconds.
            created.allowCoreThreadTimeOut(true);
            pool = created;
            configuredThreads = size;
        }
        // Set only after the pool exists, so enabled() being true implies a pool was installed.
        enabled = true;
    }

    /**
     * Disables async pathfinding and stops the worker pool immediately.
     */
    public static synchronized void shutdown() {
        enabled = false;
        stopPool(true);
    }

    /**
     * Callers must hold the class lock; the field is cleared before shutdown so no new task
     * reaches the old pool.
     */
    private static void stopPool(boolean now) {
        ThreadPoolExecutor old = pool;
        pool = null;
        configuredThreads = -1;
        if (old == null) return;
        if (now) old.shutdownNow();
        else old.shutdown();
    }

    /**
     * Installs async pathfinding on a mob. The mob's {@link NavigationAbstract} is swapped for an
     * {@link AsyncNavigation} and goals in both goal selectors that referenced the old navigation are updated.
     * <p>
     * If not {@link #enabled()}, this method does nothing.
     */
    public static void install(EntityInsentient mob) {
        // Reconfigured on every install so config reloads take effect on the next spawned mob.
        configureFromConfig();
        if (!enabled) return;
        NavigationAbstract unsafe = (NavigationAbstract) REF_MOB.get(mob, "bV");
        // Skips mobs that are already converted, so calling install twice is harmless.
        if (unsafe == null || unsafe instanceof AsyncNavigation) return;
        var factory = FACTORIES.get(unsafe.getClass());
        // Exact class lookup fails for subclasses, so ModelEngine wrappers are matched by name
        // instead.
        if (factory == null) factory = megFactory(unsafe.getClass());
        // Sniffers are never converted even when a factory matches.
        if (factory == null || mob instanceof Sniffer) return;

        NavigationAbstract safe = factory.apply(mob, mob.dO());
        PathfinderAbstract unsafeOptions = unsafe.o();
        PathfinderAbstract safeOptions = safe.o();
        // Copies the four pathfinding option flags from the old navigation so movement abilities
        // carry over.
        safeOptions.a(unsafeOptions.d());
        safeOptions.b(unsafeOptions.e());
        safeOptions.c(unsafeOptions.f());
        safeOptions.d(unsafeOptions.g());
        // Carries the old navigation's float field over to the replacement.
        safe.a(((Float) REF_NAV.get(unsafe, "u")).floatValue());
        // The mob holds the new navigation before goals are retargeted, so every reference changes
        // within this one call.
        REF_MOB.set(mob, "bV", safe);
        // Goals cache the navigation in their own fields, and any goal left on the old instance
        // would keep driving it.
        retarget(mob.bW, unsafe, safe);
        retarget(mob.bX, unsafe, safe);
    }

    /**
     * Maps a ModelEngine navigation wrapper class to its async replacement.
     *
     * @param type The navigation class.
     * @return A factory for the matching {@link AsyncNavigation}, or {@code null} if the class is no known wrapper.
     */
    private static BiFunction<EntityInsentient, World, NavigationAbstract> megFactory(Class<?> type) {
        // All ModelEngine wrappers get meg set to true, which turns on the snapping and
        // node-advance overrides.
        if (MegSupport.isWrapper(
                type,
                "GroundNavigationWrapper"
        )) return (m, l) -> new AsyncGroundPathNavigation(
                m,
                l,
                true
        );
        if (MegSupport.isWrapper(
                type,
                "WallClimberNavigationWrapper"
        )) return (m, l) -> new AsyncWallClimberNavigation(
                m,
                l,
                true
        );
        if (MegSupport.isWrapper(
                type,
                "FlyingNavigationWrapper"
        )) return (m, l) -> new AsyncFlyingPathNavigation(
                m,
                l,
                true
        );
        if (MegSupport.isWrapper(
                type,
                "WaterBoundNavigationWrapper"
        )) return (m, l) -> new AsyncWaterBoundPathNavigation(
                m,
                l,
                true
        );
        return null;
    }

    /**
     * Points every navigation field of the selector's goals that holds {@code from} at {@code to}.
     *
     * @param selector The goal selector whose goals are updated.
     * @param from     The navigation to replace.
     * @param to       The navigation to replace with.
     * @see #install(EntityInsentient) for usage.
     */
    private static void retarget(PathfinderGoalSelector selector, NavigationAbstract from, NavigationAbstract to) {
        if (selector == null) return;
        for (PathfinderGoalWrapped wrapped : selector.b()) {
            PathfinderGoal goal = wrapped.k();
            for (Field field : GOAL_NAVIGATION_FIELDS.computeIfAbsent(
                    goal.getClass(),
                    AsyncPathfinding::navigationFields
            ))
                try {
                    // Reference equality, so only fields that hold this exact old instance are
                    // replaced.
                    if (field.get(goal) == from) field.set(
                            goal,
                            to
                    );
                } catch (IllegalAccessException ex) {
                    // A failed field only misses that one goal; the rest are still retargeted.
                    MythicLogger.handleMinorError(ex);
                }
        }
    }

    /**
     * All non-static navigation fields in a goal class hierarchy.
     *
     * @param goalClass The class to parse.
     * @return The navigation fields, made accessible.
     * @see #retarget(PathfinderGoalSelector, NavigationAbstract, NavigationAbstract) for usage.
     */
    private static Field[] navigationFields(Class<?> goalClass) {
        List<Field> found = new ArrayList<>();
        // Walks superclasses because getDeclaredFields leaves out inherited fields.
        for (Class<?> c = goalClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Matching by declared type also catches fields typed as a navigation subclass.
                if (Modifier.isStatic(f.getModifiers()) || !NavigationAbstract.class.isAssignableFrom(f.getType())) continue;
                f.setAccessible(true);
                found.add(f);
            }
        }
        return found.toArray(new Field[0]);
    }

    /**
     * Maps vanilla navigation classes to their async replacements.
     *
     * @see #install(EntityInsentient) for usage.
     */
    private static final Map<Class<?>, BiFunction<EntityInsentient, World, NavigationAbstract>> FACTORIES = Map.of(
            Navigation.class,
            (BiFunction<EntityInsentient, World, NavigationAbstract>) (mob, level) -> new AsyncGroundPathNavigation(
                    mob,
                    level,
                    false
            ),
            NavigationSpider.class,
            (BiFunction<EntityInsentient, World, NavigationAbstract>) (mob, level) -> new AsyncWallClimberNavigation(
                    mob,
                    level,
                    false
            ),
            NavigationFlying.class,
            (BiFunction<EntityInsentient, World, NavigationAbstract>) (mob, level) -> new AsyncFlyingPathNavigation(
                    mob,
                    level,
                    false
            ),
            NavigationGuardian.class,
            (BiFunction<EntityInsentient, World, NavigationAbstract>) (mob, level) -> new AsyncWaterBoundPathNavigation(
                    mob,
                    level,
                    false
            )
    );
}
