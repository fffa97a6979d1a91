/*
 * Helpers for the navigations built on ModelEngine wrapper classes. They recognise a wrapper by
 * class name, read the plugin's override option through one MethodHandle, move a new path's next
 * node to the node nearest the mob, and decide when a mob may step to the next waypoint. The only
 * state is that handle, fixed when the class initialises.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.pathfinding;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.util.function.BiPredicate;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Support for ModelEngine navigation wrappers. The override option is read through
 * {@code ModelEngineAPI.getConfigCache().isOverrideMoveTo()}; any lookup failure counts as
 * {@code true}.
 */
final class MegSupport {

    /**
     * Resolved once at class initialisation; null when the plugin is absent or any lookup step
     * fails.
     */
    private final static MethodHandle OVERRIDE_MOVE_TO = resolveOverrideMoveTo();

    private MegSupport() {
    }

    /**
     * Matches by name suffix, not by class identity: any class whose package ends in
     * "entity.navigation" and has that simple name counts.
     */
    static boolean isWrapper(Class<?> type, String simpleName) {
        return type.getName().endsWith(".entity.navigation." + simpleName);
    }

    /** Whether ModelEngine's override-move-to option is on; {@code true} if it cannot be read. */
    static boolean overrideMoveTo() {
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
     * Moves the new path's next node to the one closest to the mob, unless it is the same path as
     * the current one.
     */
    static void snapToClosestNode(PathEntity newPath, PathEntity current, EntityInsentient mob) {
        if (newPath.a(current)) {
            return;
        }

        // Starts at index f() and scans later nodes below e(); the strict < keeps the earlier
        // index on ties, so distances 9, 4, 4, 16 from index 0 pick index 1.
        int closest = newPath.f();
        double best = distanceSquared(newPath.a(mob), mob);

        for (int i = closest + 1; i < newPath.e(); i++) {
            double candidate = distanceSquared(newPath.a(mob, i), mob);
            if (candidate < best) {
                best = candidate;
                closest = i;
            }
        }

        newPath.c(closest);
    }

    /**
     * Whether the mob has reached its current waypoint, or may cut the corner to the next one.
     */
    static boolean shouldAdvance(PathEntity currentPath, EntityInsentient mob, Vec3D mobPos, float maxDistanceToWaypoint, boolean mayCutCorner, BiPredicate<Vec3D, Vec3D> canMoveDirectly) {
        Vec3D target = currentPath.a(mob);

        // The coordinates paired with g and i use maxDistanceToWaypoint as tolerance; the one
        // paired with h always uses 1.0.
        boolean arrived = Math.abs(mob.dP() - target.g) < (double) maxDistanceToWaypoint
                && Math.abs(mob.dV() - target.i) < (double) maxDistanceToWaypoint
                && Math.abs(mob.dR() - target.h) < 1.0;

        return arrived || (mayCutCorner && shouldTargetNextNode(currentPath, mob, mobPos, canMoveDirectly));
    }

    private static boolean shouldTargetNextNode(PathEntity currentPath, EntityInsentient mob, Vec3D mobPos, BiPredicate<Vec3D, Vec3D> canMoveDirectly) {
        // No next node to target: with f() = 4 and e() = 5 this returns false.
        if (currentPath.f() + 1 >= currentPath.e()) {
            return false;
        }

        Vec3D target = currentPath.a(mob);
        // Rejects unless mobPos.a(target, 2.0) holds.
        if (!mobPos.a(target, 2.0)) {
            return false;
        }

        if (canMoveDirectly.test(mobPos, target)) {
            return true;
        }

        Vec3D next = currentPath.a(mob, currentPath.f() + 1);
        // Last resort: advance only when next.d(target).b(mobPos.d(target)) is strictly positive.
        return next.d(target).b(mobPos.d(target)) > 0.0;
    }

    private static double distanceSquared(Vec3D pos, EntityInsentient mob) {
        // Squared distance, compared only against other squared distances, so no square root is
        // needed.
        double dx = pos.g - mob.dP();
        double dy = pos.h - mob.dR();
        double dz = pos.i - mob.dV();
        return dx * dx + dy * dy + dz * dz;
    }

    private static MethodHandle resolveOverrideMoveTo() {
        try {
            Plugin megEngine = Bukkit.getPluginManager().getPlugin("ModelEngine");
            if (megEngine == null) {
                return null;
            }

            // Loads through the plugin's own class loader, so the names resolve against that
            // plugin's classes.
            ClassLoader loader = megEngine.getClass().getClassLoader();
            Class<?> api = loader.loadClass("com.ticxo.modelengine.api.ModelEngineAPI");
            Class<?> cache = loader.loadClass("com.ticxo.modelengine.api.utils.config.ConfigCache");

            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            MethodHandle getCache = lookup.unreflect(api.getMethod("getConfigCache"));
            MethodHandle isOverride = lookup.unreflect(cache.getMethod("isOverrideMoveTo"));
            // Chains the two handles, so one invoke() calls getConfigCache and then
            // isOverrideMoveTo on its result.
            return MethodHandles.filterReturnValue(getCache, isOverride);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            return null;
        }
    }
}
