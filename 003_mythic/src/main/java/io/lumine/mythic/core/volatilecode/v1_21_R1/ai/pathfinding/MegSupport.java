package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.pathfinding;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.util.function.BiPredicate;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Interop with ModelEngine navigation wrappers.
 */
final class MegSupport {
    /**
     * Resolved once when the class loads, so a ModelEngine that loads later is not seen.
     */
    private static final MethodHandle OVERRIDE_MOVE_TO = resolveOverrideMoveTo();

    private MegSupport() {
    }

    /**
     * Checks whether a navigation class is the ModelEngine wrapper with the given simple name.
     *
     * @param type       The navigation class.
     * @param simpleName The wrapper's simple class name.
     * @return If the class is that wrapper.
     * @see AsyncPathfinding#install(EntityInsentient) for usage.
     */
    static boolean isWrapper(Class<?> type, String simpleName) {
        // Matches by name so there is no compile-time dependency on ModelEngine classes.
        return type.getName().endsWith(".entity.navigation." + simpleName);
    }

    /**
     * Reads ModelEngine's {@code isOverrideMoveTo} setting.
     *
     * @return The setting, or {@code true} if it cannot be read.
     */
    static boolean overrideMoveTo() {
        // Defaults to true, so snapping stays on when the setting is missing or cannot be read.
        if (OVERRIDE_MOVE_TO == null) return true;
        try {
            return (boolean) OVERRIDE_MOVE_TO.invoke();
        } catch (Throwable t) {
            return true;
        }
    }

    /**
     * Unless {@code newPath} is the same as {@code current}, moves its next node index forward to the node closest
     * to the mob, searching from the current index to the end.
     *
     * @param newPath The new path.
     * @param current The path currently followed.
     * @param pathMob The mob following the path.
     */
    static void snapToClosestNode(PathEntity newPath, PathEntity current, EntityInsentient pathMob) {
        // Reselecting the same path keeps its progress untouched.
        if (newPath.a(current)) return;

        int closest = newPath.f();
        double best = distanceSquared(
                newPath.a(pathMob),
                pathMob
        );
        // Searches only forward from the current index, so the index never moves backward.
        for (int i = closest + 1; i < newPath.e(); i++) {
            double d = distanceSquared(
                    newPath.a(
                            pathMob,
                            i
                    ),
                    pathMob
            );
            // Strict less-than keeps the earliest node when distances tie.
            if (d < best) {
                best = d;
                closest = i;
            }
        }
        newPath.c(closest);
    }

    /**
     * Whether the mob should advance to the next path node: it has arrived at the current node, or it may cut the
     * corner and {@link #shouldTargetNextNode} allows it.
     */
    static boolean shouldAdvance(PathEntity path, EntityInsentient mob, Vec3D mobPos, float maxDistanceToWaypoint, boolean canCutCorner, BiPredicate<Vec3D, Vec3D> canMoveDirectly) {
        Vec3D target = path.a(mob);
        // Horizontal axes use the width-based tolerance; vertical uses a fixed 1 block.
        boolean arrived = Math.abs(mob.dt() - target.c) < maxDistanceToWaypoint
                && Math.abs(mob.dz() - target.e) < maxDistanceToWaypoint
                && Math.abs(mob.dv() - target.d) < 1.0;
        return arrived
                || canCutCorner && shouldTargetNextNode(
                path,
                mob,
                mobPos,
                canMoveDirectly
        );
    }

    /**
     * Whether a mob within 2 blocks of the current node may skip to the next one: when it can move directly to the
     * current node, or when it is already past the current node in the direction of the next.
     */
    private static boolean shouldTargetNextNode(PathEntity path, EntityInsentient mob, Vec3D mobPos, BiPredicate<Vec3D, Vec3D> canMoveDirectly) {
        // The last node has no next node to skip to.
        if (path.f() + 1 >= path.e()) return false;

        Vec3D target = path.a(mob);
        if (!mobPos.a(
                target,
                2.0
        )) return false;
        if (canMoveDirectly.test(mobPos, target)) return true;

        Vec3D next = path.a(
                mob,
                path.f() + 1
        );
        // A positive dot product means the mob is already past the current node toward the next
        // one.
        return next.d(target)
                .b(mobPos.d(target)) > 0.0;
    }

    private static double distanceSquared(Vec3D pos, EntityInsentient mob) {
        double x = pos.c - mob.dt();
        double y = pos.d - mob.dv();
        double z = pos.e - mob.dz();
        return x * x + y * y + z * z;
    }

    /**
     * Builds a handle for {@code ModelEngineAPI.getConfigCache().isOverrideMoveTo()}, or returns {@code null} if
     * ModelEngine is missing or the lookup fails.
     */
    private static MethodHandle resolveOverrideMoveTo() {
        try {
            Plugin meg = Bukkit.getPluginManager()
                    .getPlugin("ModelEngine");
            if (meg == null) return null;
            ClassLoader loader = meg.getClass()
                    .getClassLoader();
            Class<?> api = loader.loadClass("com.ticxo.modelengine.api.ModelEngineAPI");
            Class<?> cache = loader.loadClass("com.ticxo.modelengine.api.utils.config.ConfigCache");
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            MethodHandle getCache = lookup.unreflect(api.getMethod("getConfigCache"));
            MethodHandle isOverride = lookup.unreflect(cache.getMethod("isOverrideMoveTo"));
            return MethodHandles.filterReturnValue(
                    getCache,
                    isOverride
            );
        } catch (ReflectiveOperationException | RuntimeException ex) {
            // Any failure falls back to null, which overrideMoveTo treats as true.
            return null;
        }
    }
}
