/*
 * Attaches configured AI behaviour to server-side mobs by turning text lines into goal objects and
 * handing them to the mob's goal and target selectors. It also sets navigators, path costs and
 * async pathfinding. The constructor scans four packages for classes annotated with MythicAIGoal
 * and fills two name-to-class maps, one for goals and one for targeters, which addPathfinderGoals
 * and addTargetGoals later look up by uppercased key. Those two methods parse each line into a
 * priority and a key, build the matching class reflectively, and fall back to built-in keywords
 * such as clear. Unnumbered goal lines take priorities from a per-entity counter that persists
 * across calls until a clear resets it, while unnumbered target lines use their position in the
 * list.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.mobs.MobEars;
import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileAIHandler;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.reflection.Reflector;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.ai.Pathfinder;
import io.lumine.mythic.core.mobs.ai.PathfinderAdapter;
import io.lumine.mythic.core.mobs.ai.WrappedPathfinder;
import io.lumine.mythic.core.utils.annotations.AnnotationUtil;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R5.ai.CustomAIAdapter;
import io.lumine.mythic.core.volatilecode.v1_21_R5.ai.EntityHearingAid;
import io.lumine.mythic.core.volatilecode.v1_21_R5.ai.PathfinderHolder;
import io.lumine.mythic.core.volatilecode.v1_21_R5.ai.navigators.StayInLavaNavigator;
import io.lumine.mythic.core.volatilecode.v1_21_R5.ai.pathfinding.AsyncPathfinding;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalSelector;
import net.minecraft.world.entity.monster.EntitySkeletonAbstract;
import net.minecraft.world.level.pathfinder.PathType;

import org.bukkit.craftbukkit.v1_21_R5.entity.CraftLivingEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityTargetEvent;

/**
 * The methods that take an AbstractEntity, except addPathfindersGoal, return early when the entity
 * is not living, so the casts to CraftLivingEntity that follow only see living entities.
 */
public class VolatileAIHandlerImpl implements VolatileAIHandler {

    /**
     * Reflective access to three EntityInsentient fields by name: addPathfindersGoal and
     * addPathfinderGoals read ch, addTargetGoals reads ci, and setNavigationController writes cg.
     */
    private Reflector<EntityInsentient> refEntityInsentient = new Reflector<>(EntityInsentient.class,
            "cg", // EntityInsentient.navigation
            "ch", // EntityInsentient.goalSelector
            "ci" // EntityInsentient.targetSelector
    );
    /**
     * Used by resetAI, which clears the Map held in field b of both the goal and the target
     * selector.
     */
    private Reflector<PathfinderGoalSelector> refGoalSelector = new Reflector<>(PathfinderGoalSelector.class,
            "b",
            "c"
    );

    /**
     * Supplies the two goal instances in fields c and d that clearGoalSelector passes to
     * SkeletonGoalSelector for skeleton-type mobs.
     */
    private Reflector<EntitySkeletonAbstract> refAbstractSkeleton = new Reflector<>(EntitySkeletonAbstract.class,
            "c",
            "d"
    );

    /**
     * Goal classes keyed by uppercased annotation name and by each uppercased alias; a later put
     * with the same key replaces the earlier class, so the wrapped goal package, scanned second,
     * wins over the custom one.
     */
    private final Map<String, Class<? extends PathfinderAdapter>> AI_GOALS = new ConcurrentHashMap<String, Class<? extends PathfinderAdapter>>();
    /**
     * Same layout as AI_GOALS but consulted for target selector lines, filled from the two
     * targeter packages.
     */
    private final Map<String, Class<? extends PathfinderAdapter>> AI_TARGETS = new ConcurrentHashMap<String, Class<? extends PathfinderAdapter>>();
    /**
     * Per-entity running counter that hands out priorities 1, 2, 3 and so on to goal lines without
     * an explicit number; it survives between calls to addPathfinderGoals for the same UUID and is
     * only reset by a clear line.
     */
    private final Map<UUID, AtomicInteger> aiGoalCounters = new ConcurrentHashMap<>();

    public VolatileAIHandlerImpl(VolatileCodeHandler handler) {

        // Only classes that also implement PathfinderAdapter are registered; annotated classes
        // that don't are skipped without a log entry, and an exception while reading one class is
        // logged before the scan moves on.
        Collection<Class<?>> customGoalClasses = AnnotationUtil.getAnnotatedClasses(MythicBukkit.inst(), "io.lumine.mythic.core.mobs.ai.goals", MythicAIGoal.class);
        for (Class<?> clazz : customGoalClasses) {
            try {
                String name = clazz.getAnnotation(MythicAIGoal.class).name();
                String[] aliases = clazz.getAnnotation(MythicAIGoal.class).aliases();
                if (PathfinderAdapter.class.isAssignableFrom(clazz)) {
                    this.AI_GOALS.put(name.toUpperCase(), (Class<? extends PathfinderAdapter>) clazz);
                    for (String alias : aliases) {
                        this.AI_GOALS.put(alias.toUpperCase(), (Class<? extends PathfinderAdapter>) clazz);
                    }
                }
            } catch (Exception ex) {
                MythicLogger.error("Failed to load custom AI goal {0}", clazz.getCanonicalName());
            }
        }
        // Scanned after the custom goal package, so any name or alias shared with a custom goal
        // ends up mapped to the wrapped class.
        Collection<Class<?>> wrappedGoalClasses = AnnotationUtil.getAnnotatedClasses(MythicBukkit.inst(), "io.lumine.mythic.core.volatilecode.v1_21_R5.ai.goals", MythicAIGoal.class);
        for (Class<?> clazz : wrappedGoalClasses) {
            try {
                String name = clazz.getAnnotation(MythicAIGoal.class).name();
                String[] aliases = clazz.getAnnotation(MythicAIGoal.class).aliases();
                if (PathfinderAdapter.class.isAssignableFrom(clazz)) {
                    this.AI_GOALS.put(name.toUpperCase(), (Class<? extends PathfinderAdapter>) clazz);
                    for (String alias : aliases) {
                        this.AI_GOALS.put(alias.toUpperCase(), (Class<? extends PathfinderAdapter>) clazz);
                    }
                }
            } catch (Exception ex) {
                MythicLogger.error("Failed to load wrapped AI goal {0}", clazz.getCanonicalName());
            }
        }

        // Targeters go into AI_TARGETS under the same name and alias rules as goals, and the
        // wrapped targeter package scanned next overrides on a shared key.
        Collection<Class<?>> customTargeterClasses = AnnotationUtil.getAnnotatedClasses(MythicBukkit.inst(), "io.lumine.mythic.core.mobs.ai.targeters", MythicAIGoal.class);
        for (Class<?> clazz : customTargeterClasses) {
            try {
                String name = clazz.getAnnotation(MythicAIGoal.class).name();
                String[] aliases = clazz.getAnnotation(MythicAIGoal.class).aliases();
                if (PathfinderAdapter.class.isAssignableFrom(clazz)) {
                    this.AI_TARGETS.put(name.toUpperCase(), (Class<? extends PathfinderAdapter>) clazz);
                    for (String alias : aliases) {
                        this.AI_TARGETS.put(alias.toUpperCase(), (Class<? extends PathfinderAdapter>) clazz);
                    }
                }
            } catch (Exception ex) {
                MythicLogger.error("Failed to load custom AI targeter {0}", clazz.getCanonicalName());
            }
        }
        Collection<Class<?>> wrappedTargeterClasses = AnnotationUtil.getAnnotatedClasses(MythicBukkit.inst(), "io.lumine.mythic.core.volatilecode.v1_21_R5.ai.targeters", MythicAIGoal.class);
        for (Class<?> clazz : wrappedTargeterClasses) {
            try {
                String name = clazz.getAnnotation(MythicAIGoal.class).name();
                String[] aliases = clazz.getAnnotation(MythicAIGoal.class).aliases();
                if (PathfinderAdapter.class.isAssignableFrom(clazz)) {
                    this.AI_TARGETS.put(name.toUpperCase(), (Class<? extends PathfinderAdapter>) clazz);
                    for (String alias : aliases) {
                        this.AI_TARGETS.put(alias.toUpperCase(), (Class<? extends PathfinderAdapter>) clazz);
                    }
                }
            } catch (Exception ex) {
                MythicLogger.error("Failed to load wrapped AI targeter {0}", clazz.getCanonicalName());
            }
        }
    }

    @Override
    public MobEars createEars(ActiveMob activeMob) {
        return new EntityHearingAid(activeMob);
    }

    @Override
    public void navigateToLocation(AbstractEntity entity, AbstractLocation destination, double speedModifier) {
        if (!entity.isLiving()) {
            return;
        }
        // The destination's x, y and z and the speed modifier are passed unchanged to a on the
        // object returned by S.
        EntityInsentient mob = (EntityInsentient) ((CraftLivingEntity) BukkitAdapter.adapt(entity)).getHandle();
        mob.S().a(destination.getX(), destination.getY(), destination.getZ(), speedModifier);
    }

    @Override
    public void clearPath(AbstractEntity entity) {
        if (!entity.isLiving()) {
            return;
        }
        EntityInsentient mob = (EntityInsentient) ((CraftLivingEntity) BukkitAdapter.adapt(entity)).getHandle();
        // Same entity unwrapping as navigateToLocation, but calls n with no arguments on the
        // object returned by S.
        mob.S().n();
    }

    public void clearPathfinderGoals(AbstractEntity entity) {
        if (!entity.isLiving()) {
            return;
        }
        final EntityInsentient mob = (EntityInsentient) ((CraftLivingEntity) BukkitAdapter.adapt(entity)).getHandle();
        // Delegates so that winding down and skeleton filtering behave exactly as for a clear line
        // in addPathfinderGoals.
        clearGoalSelector(mob);
    }

    public void clearPathfinderTargets(AbstractEntity entity) {
        if (!entity.isLiving()) {
            return;
        }
        final EntityInsentient mob = (EntityInsentient) ((CraftLivingEntity) BukkitAdapter.adapt(entity)).getHandle();
        // Swaps in an empty target selector; later addTargetGoals calls read the new instance
        // through the ci field.
        mob.ci = new PathfinderGoalSelector();
    }

    @SuppressWarnings({"unchecked"})
    public void addPathfindersGoal(int index, final AbstractEntity entity, PathfinderGoal goal, Predicate<AbstractEntity> validator) {
        // A null validator means no check; a validator returning false drops the goal without
        // logging.
        if (validator != null && !validator.test(entity)) {
            return;
        }

        final EntityInsentient nmsEntity = (EntityInsentient) ((CraftLivingEntity) BukkitAdapter.adapt(entity)).getHandle();
        // Only the call to a below is inside the try, so a failing cast or reflective read here
        // reaches the caller.
        final PathfinderGoalSelector goals = (PathfinderGoalSelector) refEntityInsentient.get(nmsEntity, "ch");
        try {
            goals.a(index, goal);
        } catch (Exception ex) {
            MythicLogger.error("Failed to apply pathfinder goal");
            MythicLogger.handleMinorError(ex);
        }
    }

    @Override
    public void addPathfinderGoals(final LivingEntity entity, List<String> aiMods) {
        try {
            final EntityInsentient mob = (EntityInsentient) ((CraftLivingEntity) entity).getHandle();
            PathfinderGoalSelector goals = (PathfinderGoalSelector) refEntityInsentient.get(mob, "ch");
            UUID entityId = entity.getUniqueId();
            int priority = 0;
            for (String str : aiMods) {
                String goal;
                String data;
                String data2;
                String[] split = str.split(" ");
                // Example: "3 meleeattack" gives priority 3 and goal "meleeattack"; a bare
                // "meleeattack" on a fresh entity gives priority 1, and the next unnumbered line
                // gets 2. A line holding only a number throws on split[1], which the outer catch
                // logs, and the remaining lines are not processed.
                if (split[0].matches("[0-9]+")) {
                    priority = Integer.parseInt(split[0]);
                    goal = split[1];
                    data = split.length > 2 ? split[2] : null;
                    data2 = split.length > 3 ? split[3] : null;
                } else {
                    // computeIfAbsent creates the counter on first use and incrementAndGet returns
                    // the new value, so the first unnumbered line gets 1 rather than 0.
                    priority = aiGoalCounters.computeIfAbsent(entityId, k -> new AtomicInteger(0)).incrementAndGet();
                    goal = split[0];
                    data = split.length > 1 ? split[1] : null;
                    data2 = split.length > 2 ? split[2] : null;
                }

                // The goal token, with any options, is parsed into mlc; the key alone selects the
                // class, while the constructor receives both the whole original line and the
                // parsed config.
                MythicLineConfig mlc = new MythicLineConfigImpl(MythicLineConfigImpl.unparseBlock(goal));

                // If goal is configured
                goal = mlc.getKey();
                // Lookup ignores case because both the stored keys and this probe are uppercased.
                if (this.AI_GOALS.containsKey(goal.toUpperCase())) {
                    Class<? extends PathfinderAdapter> clazz = this.AI_GOALS.get(goal.toUpperCase());
                    try {
                        // Pathfinder implementations are wrapped by CustomAIAdapter; any other
                        // class must also be a PathfinderHolder, and a failed cast lands in the
                        // catch below and is logged.
                        if (Pathfinder.class.isAssignableFrom(clazz)) {
                            Pathfinder pathfinder = (Pathfinder) clazz.getConstructor(AbstractEntity.class, String.class, MythicLineConfig.class).newInstance(BukkitAdapter.adapt(entity), str, mlc);
                            goals.a(priority, CustomAIAdapter.create(pathfinder));
                            // continue skips the keyword switch once a goal has been handed to the
                            // selector.
                            continue;
                        } else {
                            WrappedPathfinder pathfinder = (WrappedPathfinder) clazz.getConstructor(AbstractEntity.class, String.class, MythicLineConfig.class).newInstance(BukkitAdapter.adapt(entity), str, mlc);
                            PathfinderHolder cast = (PathfinderHolder) pathfinder;
                            // An invalid holder is logged with the mob type and skipped, so a goal
                            // unsuited to this mob never reaches the selector.
                            if (cast.isValid()) {
                                goals.a(priority, cast.create());
                                continue;
                            } else {
                                MythicLogger.error("AI pathfinder {0} is not valid for mob type {1}", new Object[]{goal, entity.getType()});
                                continue;
                            }
                        }
                    } catch (Exception | Error ex) {
                        // Because Error is caught too, a linkage or initialization failure in one
                        // goal class leaves the other lines running; control then falls through to
                        // the keyword switch.
                        MythicLogger.error("Failed to construct AI pathfinder {0}", goal);
                        ex.printStackTrace();
                    }
                }
                // Reached when no registered class matched the key or construction failed; only
                // "clear" is acted on, and any other key is ignored.
                switch (goal.toLowerCase()) {
                    // goals is rebound to the selector clearGoalSelector installs, so later lines
                    // in this list go to the new one; resetting the counter makes the next
                    // unnumbered line get priority 1.
                    case "clear":
                        //Remove all goals from the mob
                        goals = clearGoalSelector(mob);
                        this.aiGoalCounters.put(entityId, new AtomicInteger(0));
                }
            }
        } catch (Exception ex) {
            MythicLogger.error("An error occurred while adding an AIGoalSelector, enable debugging for a stack trace.");
            MythicLogger.handleMinorError(ex);
        }
    }

    @SuppressWarnings({"unchecked"})
    private PathfinderGoalSelector clearGoalSelector(final EntityInsentient mob) {
        // Before the old selector is dropped, e() is called on each entry of b() for which h() is
        // true; the selector is then replaced rather than emptied.
        mob.ch.b().stream().filter((g) -> g.h()).forEach((g) -> g.e());
        if (mob instanceof EntitySkeletonAbstract skeleton) {
            // Skeleton-type mobs get a filtering selector built from the goals in the skeleton's
            // fields c and d, so later attempts to add exactly those instances are ignored; the
            // new selector is both stored in ch and returned.
            return mob.ch = new SkeletonGoalSelector(((PathfinderGoal) this.refAbstractSkeleton.get(skeleton, "c")), ((PathfinderGoal) this.refAbstractSkeleton.get(skeleton, "d")));
        } else {
            return mob.ch = new PathfinderGoalSelector();
        }
    }

    /**
     * Selector that refuses two specific goal instances without logging; the comparison is by
     * reference, so a different goal object of the same kind still passes.
     */
    private static final class SkeletonGoalSelector extends PathfinderGoalSelector {
        private final PathfinderGoal bowGoal;
        private final PathfinderGoal meleeGoal;

        private SkeletonGoalSelector(PathfinderGoal bowGoal, PathfinderGoal meleeGoal) {
            this.bowGoal = bowGoal;
            this.meleeGoal = meleeGoal;
        }

        @Override
        public void a(int priority, PathfinderGoal goal) {
            // Any goal other than those two instances is forwarded to the parent a with its
            // priority unchanged.
            if (goal != this.bowGoal && goal != this.meleeGoal) {
                super.a(priority, goal);
            }
        }
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public void addTargetGoals(final LivingEntity entity, List<String> aiMods) {
        try {
            final EntityInsentient mob = (EntityInsentient) ((CraftLivingEntity) entity).getHandle();
            PathfinderGoalSelector goals = (PathfinderGoalSelector) refEntityInsentient.get(mob, "ci");
            // lineIndex counts every line, including numbered, clear and unknown ones, so an
            // unnumbered line's priority is its 1-based position: in ["10 a", "b"] the line b gets
            // priority 2.
            int lineIndex = 0;
            int priority = 0;
            for (String str : aiMods) {
                lineIndex++;
                String goal;
                String data;
                String[] split = str.split(" ");
                if (split[0].matches("[0-9]+")) {
                    priority = Integer.parseInt(split[0]);
                    goal = split[1];
                    data = split.length > 2 ? split[2] : "";
                } else {
                    priority = lineIndex;
                    goal = split[0];
                    data = split.length > 1 ? split[1] : "";
                }

                // Unlike addPathfinderGoals, the token is parsed directly without passing through
                // unparseBlock first.
                MythicLineConfig mlc = new MythicLineConfigImpl(goal);

                // If goal is configured
                goal = mlc.getKey();
                // Same construction rules as for goals, but classes come from AI_TARGETS and the
                // result goes into the target selector.
                if (this.AI_TARGETS.containsKey(goal.toUpperCase())) {
                    Class<? extends PathfinderAdapter> clazz = this.AI_TARGETS.get(goal.toUpperCase());
                    try {
                        if (Pathfinder.class.isAssignableFrom(clazz)) {
                            Pathfinder pathfinder = (Pathfinder) clazz.getConstructor(AbstractEntity.class, String.class, MythicLineConfig.class).newInstance(BukkitAdapter.adapt(entity), str, mlc);
                            goals.a(priority, CustomAIAdapter.create(pathfinder));
                            continue;
                        } else {
                            WrappedPathfinder pathfinder = (WrappedPathfinder) clazz.getConstructor(AbstractEntity.class, String.class, MythicLineConfig.class).newInstance(BukkitAdapter.adapt(entity), str, mlc);
                            PathfinderHolder cast = (PathfinderHolder) pathfinder;
                            if (cast.isValid()) {
                                goals.a(priority, cast.create());
                                continue;
                            } else {
                                MythicLogger.error("AI pathfinder {0} is not valid for mob type {1}", new Object[]{goal, entity.getType()});
                                continue;
                            }
                        }
                    } catch (Exception | Error ex) {
                        MythicLogger.error("Failed to construct AI pathfinder {0}", goal);
                        ex.printStackTrace();
                    }
                }
                switch (goal.toLowerCase()) {
                    // "reset" and "clear" both install a fresh target selector and drop the
                    // current target with reason CUSTOM; goals is rebound so later lines in the
                    // same list land in the new selector.
                    case "reset":
                    case "clear":
                        goals = (mob.ci = new PathfinderGoalSelector());
                        mob.setTarget(null, EntityTargetEvent.TargetReason.CUSTOM);
                        continue;
                }
            }
        } catch (Exception ex) {

            MythicLogger.error("An error has occurred, enable debugging for a stack trace.");
            MythicLogger.handleMinorError(ex);
        }
    }

    @Override
    public void setNavigationController(AbstractEntity entity, String type) {
        if (!entity.isLiving()) {
            return;
        }
        if (type == null) {
            return;
        }
        // Matching ignores surrounding whitespace and case, and Locale.ROOT keeps the lowercasing
        // independent of the server locale.
        String normalizedType = type.trim().toLowerCase(Locale.ROOT);
        // An empty name or any of these three keeps whatever navigator the mob already has,
        // without logging.
        if (normalizedType.isEmpty() || normalizedType.equals("default") || normalizedType.equals("vanilla") || normalizedType.equals("none")) {
            return;
        }
        // All three aliases install the same StayInLavaNavigator, built from the mob and the value
        // of ai(), written into the cg field by reflection.
        if (normalizedType.equals("stayinlava") || normalizedType.equals("lava") || normalizedType.equals("strider")) {
            try {
                EntityInsentient mob = (EntityInsentient) ((CraftLivingEntity) entity.getBukkitEntity()).getHandle();
                StayInLavaNavigator navigator = new StayInLavaNavigator(mob, mob.ai());
                this.refEntityInsentient.set(mob, "cg", navigator);
            } catch (Exception | Error ex) {
                MythicLogger.error("Invalid Navigation Controller supplied: {0}", type);
                ex.printStackTrace();
            }
            return;
        }
        // Any other non-empty name is reported and the navigator is left unchanged.
        MythicLogger.error("Invalid Navigation Controller supplied: {0}", type);
    }

    @Override
    public void enableAsyncPathfinding(AbstractEntity entity) {
        if (!entity.isLiving()) {
            return;
        }
        // Here a living entity that is not an EntityInsentient is skipped by the pattern match
        // instead of reaching a cast.
        if (((CraftLivingEntity) entity.getBukkitEntity()).getHandle() instanceof EntityInsentient mob) {
            try {
                // Failures, Errors included, are logged with the entity's UUID and are not passed
                // to the caller.
                AsyncPathfinding.install(mob);
            } catch (Exception | Error ex) {
                MythicLogger.error("Failed to enable async pathfinding for {0}", entity.getUniqueId());
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void shutdownAsyncPathfinding() {
        // Delegates to AsyncPathfinding; no per-entity state is kept in this class.
        AsyncPathfinding.shutdown();
    }

    @Override
    public void setPathfindingMalus(AbstractEntity entity, String malus, float value) {
        if (!entity.isLiving()) {
            return;
        }
        try {
            EntityInsentient mob = (EntityInsentient) ((CraftLivingEntity) entity.getBukkitEntity()).getHandle();

            // The name is uppercased and matched against PathType constants, so "lava" looks up
            // LAVA; an unknown name throws IllegalArgumentException and a null one
            // NullPointerException, both caught and logged below.
            PathType type = PathType.valueOf(malus.toUpperCase());
            mob.a(type, value);

        } catch (Exception | Error ex) {
            MythicLogger.error("Invalid PathfindingMalus BlockPathTypes supplied: {0}", malus);
            ex.printStackTrace();
        }
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public void resetAI(AbstractEntity entity) {
        if (!entity.isLiving()) {
            return;
        }

        EntityInsentient mob = (EntityInsentient) ((CraftLivingEntity) entity.getBukkitEntity()).getHandle();

        // Both selectors are captured first so the original instances are the ones cleared, even
        // if ch is replaced below.
        PathfinderGoalSelector goalSelector = mob.ch;
        PathfinderGoalSelector targetSelector = mob.ci;

        ((Map) refGoalSelector.get(goalSelector, "b")).clear();
        goalSelector.b().clear();
        // A SkeletonGoalSelector is replaced by a plain selector so that goals added during the
        // reset are not filtered out.
        if (goalSelector instanceof SkeletonGoalSelector) {
            mob.ch = new PathfinderGoalSelector();
        }

        ((Map) refGoalSelector.get(targetSelector, "b")).clear();
        targetSelector.b().clear();

        try {
            // The no-argument declared method H is invoked reflectively on the mob; if it is
            // absent, the value of ap() is logged as unsupported, and other reflective failures
            // only print a stack trace.
            Method registeredGoalsMethod = EntityInsentient.class.getDeclaredMethod("H");
            registeredGoalsMethod.setAccessible(true);
            registeredGoalsMethod.invoke(mob);
        } catch (NoSuchMethodException e) {
            MythicLogger.error("EntityType {0} does not support resetting AI selectors", mob.ap());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Skeleton-type mobs additionally get n() called after the reflective step, on the
        // selector state left above.
        if (mob instanceof EntitySkeletonAbstract skeleton) {
            skeleton.n();
        }
    }
}
