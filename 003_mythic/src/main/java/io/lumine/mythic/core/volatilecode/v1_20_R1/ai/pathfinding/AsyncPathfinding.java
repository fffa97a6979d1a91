/*
 * Runs a shared worker pool for computing mob paths off the game thread, and swaps a mob's
 * navigation for an async variant that submits work to it. The synchronized configure, shutdown
 * and stopPool methods own the enabled flag, the pool and its size, while submit and saturated
 * read a snapshot of the volatile pool from any thread. install rebuilds the pool from config
 * first, then picks a factory by the navigation's exact class or by ModelEngine wrapper name. It
 * copies evaluator settings and a float from the old navigation into the new one, writes the new
 * one into the mob, and points goal fields that still hold the old instance at it.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.pathfinding;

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
import net.minecraft.world.level.pathfinder.PathfinderAbstract;

public final class AsyncPathfinding {

    /**
     * Counters that many threads can add to without contention; sum() gives the current total.
     */
    public static final LongAdder SUBMITTED = new LongAdder();
    public static final LongAdder COMPLETED = new LongAdder();
    public static final LongAdder FAILED = new LongAdder();
    public static final LongAdder SKIPPED_STALE = new LongAdder();
    public static final LongAdder SYNC_FALLBACK = new LongAdder();

    /**
     * Numbers worker thread names and is never reset, so after a pool rebuild names carry on from
     * the last number, e.g. -1 and -2, then -3.
     */
    private static final AtomicInteger THREAD_COUNTER = new AtomicInteger();

    /**
     * Reads and writes the mob field "bN"; install casts its value to NavigationAbstract and later
     * stores the replacement through the same reflector.
     */
    private static final Reflector<EntityInsentient> REF_MOB = new Reflector<>(EntityInsentient.class, "bN");
    /**
     * Reads the Float in the navigation field "u", which install copies into the replacement.
     */
    private static final Reflector<NavigationAbstract> REF_NAV = new Reflector<>(NavigationAbstract.class, "u");

    /**
     * Per goal class, the instance fields whose type is NavigationAbstract or a subtype;
     * computeIfAbsent fills each class once, and the concurrent map tolerates lookups from several
     * threads.
     */
    private static final Map<Class<?>, Field[]> GOAL_NAVIGATION_FIELDS = new ConcurrentHashMap<>();

    /**
     * Keyed by exact class: the lookup uses getClass(), so a subclass of one of these navigations
     * finds nothing here and goes on to megFactory. The false argument leaves ModelEngine handling
     * off.
     */
    private static final Map<Class<?>, BiFunction<EntityInsentient, net.minecraft.world.level.World, NavigationAbstract>> FACTORIES = Map.of(
            Navigation.class,
            (BiFunction<EntityInsentient, net.minecraft.world.level.World, NavigationAbstract>) (m, l) -> new AsyncGroundPathNavigation(m, l, false),
            NavigationSpider.class,
            (BiFunction<EntityInsentient, net.minecraft.world.level.World, NavigationAbstract>) (m, l) -> new AsyncWallClimberNavigation(m, l, false),
            NavigationFlying.class,
            (BiFunction<EntityInsentient, net.minecraft.world.level.World, NavigationAbstract>) (m, l) -> new AsyncFlyingPathNavigation(m, l, false),
            NavigationGuardian.class,
            (BiFunction<EntityInsentient, net.minecraft.world.level.World, NavigationAbstract>) (m, l) -> new AsyncWaterBoundPathNavigation(m, l, false)
    );

    /**
     * Volatile so threads that read enabled() see the value written under the class lock in
     * configure and shutdown.
     */
    private static volatile boolean enabled;
    /**
     * Volatile and set to null on stop; readers copy it to a local once so the null check and the
     * later use see the same executor.
     */
    private static volatile ThreadPoolExecutor pool;
    /**
     * -1 means no pool is built; it is read and written only inside the synchronized configure and
     * shutdown paths.
     */
    private static int configuredThreads = -1;
    private static boolean premiumNotified;

    private AsyncPathfinding() {
    }

    public static boolean enabled() {
        return enabled;
    }

    /**
     * Fails with RejectedExecutionException when no pool exists; ThreadPoolExecutor also throws it
     * if the captured pool was shut down after the read. The queue is unbounded, so a running pool
     * otherwise accepts every task.
     */
    static void submit(Runnable task) {
        ThreadPoolExecutor current = AsyncPathfinding.pool;
        if (current == null) {
            // the pool may have been stopped since enabled() was checked
            throw new RejectedExecutionException("async pathfinding pool is not running");
        }
        current.execute(task);
    }

    /**
     * True with no pool, or when the queue holds more than 128 tasks per core thread: with 2
     * threads, 256 queued is not saturated and 257 is.
     */
    static boolean saturated() {
        ThreadPoolExecutor current = AsyncPathfinding.pool;
        return current == null || current.getQueue().size() > 128 * current.getCorePoolSize();
    }

    /**
     * Reduces to one configure call: off on Folia, off without the volatile (premium) build,
     * otherwise the configured flag and thread count.
     */
    public static void configureFromConfig() {
        if (ServerVersion.isFolia()) {
            // async pathfinding is never used on Folia
            configure(false, 0);
            return;
        }
        ConfigExecutor config = MythicBukkit.inst().getConfiguration();
        if (!MythicBukkit.isVolatile()) {
            // both features require Mythic Premium; non-premium always runs sync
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
     * Disabling clears the flag and shuts the pool down gracefully. Enabling rebuilds the pool
     * only when none exists or the size changed, so repeated calls with the same settings keep the
     * running pool.
     */
    public static synchronized void configure(boolean enabled, int threads) {
        if (!enabled) {
            AsyncPathfinding.enabled = false;
            stopPool(false);
            return;
        }

        // A non-positive thread count means a quarter of the processors, at least one: 16
        // processors give 4, and 2 processors give 2/4 = 0, raised to 1.
        int size = threads > 0 ? threads : Math.max(1, Runtime.getRuntime().availableProcessors() / 4);
        if (pool == null || size != configuredThreads) {
            // The old pool is shut down without interrupting, so tasks already queued on it still
            // finish there.
            stopPool(false);
            // Core and maximum size are equal and the queue is unbounded, so the pool never grows
            // past size; extra work waits in the queue.
            ThreadPoolExecutor created = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), runnable -> {
                Thread thread = new Thread(runnable, "MythicMobs-Pathfind-Goals-" + THREAD_COUNTER.incrementAndGet());
                // Daemon threads do not keep the JVM alive at shutdown.
                thread.setDaemon(true);
                // below normal priority
                thread.setPriority(Thread.NORM_PRIORITY - 1);
                return thread;
            });
            // Even core threads exit after 60 idle seconds, so an unused pool holds no threads.
            created.allowCoreThreadTimeOut(true);
            pool = created;
            configuredThreads = size;
        }
        // Set only after a pool is assigned, so a thread that sees enabled true normally finds a
        // pool; submit still checks for null because a later stop can clear it.
        AsyncPathfinding.enabled = true;
    }

    /**
     * Unlike a disable through configure, shutdownNow interrupts running workers and drops queued
     * tasks.
     */
    public static synchronized void shutdown() {
        enabled = false;
        stopPool(true);
    }

    private static void stopPool(boolean now) {
        ThreadPoolExecutor previous = pool;
        // Clearing the field first makes later submit calls fail fast instead of reaching a
        // terminating executor; resetting configuredThreads makes the next enable always build a
        // fresh pool.
        pool = null;
        configuredThreads = -1;
        if (previous == null) {
            return;
        }
        if (now) {
            previous.shutdownNow();
        } else {
            previous.shutdown();
        }
    }

    public static void install(EntityInsentient mob) {
        // Re-read on every call, so config changes take effect at the next install.
        configureFromConfig();

        if (!enabled) {
            return;
        }

        NavigationAbstract current = (NavigationAbstract) REF_MOB.get(mob, "bN");
        // Null, or already async, leaves the mob untouched; the second check keeps a repeat
        // install from wrapping twice.
        if (current == null || current instanceof AsyncNavigation) {
            return;
        }

        BiFunction<EntityInsentient, net.minecraft.world.level.World, NavigationAbstract> factory = FACTORIES.get(current.getClass());
        if (factory == null) {
            // fall back to ModelEngine's navigation wrappers, detected by class name
            factory = megFactory(current.getClass());
        }
        if (factory == null) {
            return;
        }

        // sniffers keep their original navigation
        if (mob instanceof Sniffer) {
            return;
        }

        NavigationAbstract next = factory.apply(mob, mob.dI());

        // Copies four settings from the old evaluator to the new one (d to a, e to b, f to c, g to
        // d), so the new navigation starts with the old one's evaluator settings.
        PathfinderAbstract from = current.p();
        PathfinderAbstract to = next.p();
        to.a(from.d());
        to.b(from.e());
        to.c(from.f());
        to.d(from.g());

        // Unboxing throws if the "u" field holds null.
        next.a(((Float) REF_NAV.get(current, "u")).floatValue());

        // The mob gets the new navigation before the goals are retargeted; retarget compares
        // against the old instance, which it still receives as an argument.
        REF_MOB.set(mob, "bN", next);
        retarget(mob.bO, current, next);
        retarget(mob.bP, current, next);
    }

    private static BiFunction<EntityInsentient, net.minecraft.world.level.World, NavigationAbstract> megFactory(Class<?> type) {
        if (MegSupport.isWrapper(type, "GroundNavigationWrapper")) {
            return (m, l) -> new AsyncGroundPathNavigation(m, l, true);
        }
        if (MegSupport.isWrapper(type, "WallClimberNavigationWrapper")) {
            return (m, l) -> new AsyncWallClimberNavigation(m, l, true);
        }
        if (MegSupport.isWrapper(type, "FlyingNavigationWrapper")) {
            return (m, l) -> new AsyncFlyingPathNavigation(m, l, true);
        }
        if (MegSupport.isWrapper(type, "WaterBoundNavigationWrapper")) {
            return (m, l) -> new AsyncWaterBoundPathNavigation(m, l, true);
        }
        return null;
    }

    /**
     * Compares by identity, so only fields holding exactly the old navigation are replaced. An
     * IllegalAccessException is logged and the remaining fields are still processed.
     */
    private static void retarget(PathfinderGoalSelector selector, NavigationAbstract from, NavigationAbstract to) {
        if (selector == null) {
            return;
        }
        for (PathfinderGoalWrapped wrapped : selector.b()) {
            PathfinderGoal goal = wrapped.k();
            // point every goal field still holding the old navigation at the new one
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
     * Walks from the goal class up to, but not including, Object, so private fields declared in
     * superclasses are found too. setAccessible lets retarget get and set them; a class with no
     * such field yields an empty array.
     */
    private static Field[] navigationFields(Class<?> goalClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> type = goalClass; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && NavigationAbstract.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields.toArray(new Field[0]);
    }
}
