package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.pathfinding;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.util.function.BiPredicate;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Support for ModelEngine (MEG) navigation wrappers: recognizing them by class name, and reading
 * MEG's {@code ConfigCache.isOverrideMoveTo()} flag reflectively, which reads {@code true} when it
 * cannot be resolved.
 */
final class MegSupport {

    private MegSupport() {
    }

    /**
     * @param type a navigation class
     * @return whether its name ends in {@code .entity.navigation.} followed by {@code simpleName}
     */
    static boolean isWrapper(Class<?> type, String simpleName) {
        return type.getName().endsWith(".entity.navigation." + simpleName);
    }

    /**
     * @return MEG's {@code overrideMoveTo} setting, or {@code true} when the flag is unreadable
     */
    static boolean overrideMoveTo() {
        // When the flag is unreadable the result is true, so snapping stays on whenever
        // ModelEngine or its API cannot be reached.
        if (OVERRIDE_MOVE_TO == null) {
            return true;
        }
        try {
            return (boolean) OVERRIDE_MOVE_TO.invoke();
        } catch (Throwable t) {
            return true;
        }
    }

    /**
     * Moves a new path's current index forward to the node nearest the mob, unless it equals the
     * current path.
     */
    static void snapToClosestNode(PathEntity newPath, PathEntity current, EntityInsentient mob) {
        if (newPath.a(current)) {
            /* Same path: keep its progress. */
            return;
        }
        // The search starts at the current index and only looks forward, so the index never moves
        // back.
        int closest = newPath.f();
        double best = distanceSquared(newPath.a(mob), mob);
        // On a tie the earlier node is kept, since only a strictly smaller distance replaces it.
        for (int i = closest + 1; i < newPath.e(); i++) {
            double distance = distanceSquared(newPath.a(mob, i), mob);
            if (distance < best) {
                best = distance;
                closest = i;
            }
        }
        newPath.c(closest);
    }

    /**
     * Whether the mob should advance to the next node: it has reached the current one, or it may
     * cut the corner towards the next one.
     */
    static boolean shouldAdvance(
            PathEntity path,
            EntityInsentient mob,
            Vec3D mobPos,
            float maxDistanceToWaypoint,
            boolean canCutCorner,
            BiPredicate<Vec3D, Vec3D> canMoveDirectly) {
        Vec3D target = path.a(mob);
        // The horizontal limit is maxDistanceToWaypoint, while height must be within 1.0 block.
        boolean arrived = Math.abs(mob.dA() - target.d) < maxDistanceToWaypoint
                && Math.abs(mob.dG() - target.f) < maxDistanceToWaypoint
                && Math.abs(mob.dC() - target.e) < 1.0;
        return arrived || (canCutCorner && shouldTargetNextNode(path, mob, mobPos, canMoveDirectly));
    }

    private static boolean shouldTargetNextNode(
            PathEntity path, EntityInsentient mob, Vec3D mobPos, BiPredicate<Vec3D, Vec3D> canMoveDirectly) {
        // There is no next node on the last node.
        if (path.f() + 1 >= path.e()) {
            return false;
        }
        Vec3D target = path.a(mob);
        // The mob must be within 2.0 of the current node.
        if (!mobPos.a(target, 2.0)) {
            return false;
        }
        if (canMoveDirectly.test(mobPos, target)) {
            return true;
        }
        Vec3D next = path.a(mob, path.f() + 1);
        Vec3D differenceNext = next.d(target);
        Vec3D differenceMob = mobPos.d(target);
        // A positive dot product means the mob is already past the current node in the direction
        // of the next one.
        return differenceNext.b(differenceMob) > 0.0;
    }

    private static double distanceSquared(Vec3D pos, EntityInsentient mob) {
        double x = pos.d - mob.dA(), y = pos.e - mob.dC(), z = pos.f - mob.dG();
        return x * x + y * y + z * z;
    }

    /**
     * A handle returning {@code ModelEngineAPI.getConfigCache().isOverrideMoveTo()}, or
     * {@code null} when it cannot be resolved.
     */
    private static final MethodHandle OVERRIDE_MOVE_TO = resolveOverrideMoveTo();

    private static MethodHandle resolveOverrideMoveTo() {
        try {
            Plugin meg = Bukkit.getPluginManager().getPlugin("ModelEngine");
            if (meg == null) {
                /* ModelEngine is not installed. */
                return null;
            }
            ClassLoader loader = meg.getClass().getClassLoader();
            // ModelEngine's own class loader is used, since its classes need not be visible to
            // this one.
            Class<?> api = loader.loadClass("com.ticxo.modelengine.api.ModelEngineAPI");
            Class<?> cache = loader.loadClass("com.ticxo.modelengine.api.utils.config.ConfigCache");
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            MethodHandle getCache = lookup.unreflect(api.getMethod("getConfigCache"));
            MethodHandle isOverride = lookup.unreflect(cache.getMethod("isOverrideMoveTo"));
            // Combines the two calls into one handle with no arguments that returns a boolean.
            return MethodHandles.filterReturnValue(getCache, isOverride);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            return null;
        }
    }
}
