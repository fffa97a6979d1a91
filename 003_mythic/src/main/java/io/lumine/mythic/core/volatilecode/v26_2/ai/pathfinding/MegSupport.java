/*
 * Lets the async navigations mimic ModelEngine navigation wrappers without a compile-time
 * dependency, using class-name matching and one reflective method handle. The factory uses
 * isWrapper to pick an async twin, overrideMoveTo and snapToClosestNode act when a route is
 * adopted, and shouldAdvance decides waypoint progress while a route is followed.
 */
package io.lumine.mythic.core.volatilecode.v26_2.ai.pathfinding;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.util.function.BiPredicate;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * ModelEngine support for the async navigations, resolved reflectively.
 */
final class MegSupport {

    /**
     * Resolved once at class load; it stays null when ModelEngine is absent or its API cannot be
     * found.
     */
    private static final MethodHandle OVERRIDE_MOVE_TO = resolveOverrideMoveTo();

    private MegSupport() {
    }

    static boolean isWrapper(Class<?> type, String simpleName) {
        // Matching on the name suffix avoids loading any ModelEngine class, so
        // "x.entity.navigation.GroundNavigationWrapper" matches "GroundNavigationWrapper".
        return type.getName().endsWith(".entity.navigation." + simpleName);
    }

    /**
     * ModelEngine's override-move-to config setting; true when it cannot be read.
     */
    static boolean overrideMoveTo() {
        // Both an unresolved handle and a failing call fall back to true.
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
     * Moves the new path's next node to the remaining node closest to the mob, unless it is the same as the current path.
     */
    static void snapToClosestNode(Path newPath, Path current, Mob mob) {
        // A path equal to the current one keeps its existing progress.
        if (newPath.sameAs(current)) {
            return;
        }
        int closest = newPath.getNextNodeIndex();
        double best = MegSupport.distanceSquared(newPath.getNextEntityPos(mob), mob);
        // Only nodes from the next index onward are scanned, so passed nodes are never chosen; the
        // strict less-than keeps the earlier node on ties. With distances 9, 4, 4 the index lands
        // on the second node.
        for (int i = closest + 1; i < newPath.getNodeCount(); i++) {
            double distance = MegSupport.distanceSquared(newPath.getEntityPosAtNode(mob, i), mob);
            if (distance < best) {
                best = distance;
                closest = i;
            }
        }
        newPath.setNextNodeIndex(closest);
    }

    /**
     * Waypoint test for ModelEngine navigations: arrived at the next node, or allowed to cut the corner to the one after.
     */
    static boolean shouldAdvance(Path path, Mob mob, Vec3 mobPos, float maxDistanceToWaypoint, boolean canCutCorner, BiPredicate<Vec3, Vec3> canMoveDirectly) {
        Vec3 target = path.getNextEntityPos(mob);
        // Arrival means within maxDistanceToWaypoint on x and z and within one block vertically.
        boolean arrived = Math.abs(mob.getX() - target.x) < maxDistanceToWaypoint
                && Math.abs(mob.getZ() - target.z) < maxDistanceToWaypoint
                && Math.abs(mob.getY() - target.y) < 1.0D;
        return arrived || canCutCorner && shouldTargetNextNode(path, mob, mobPos, canMoveDirectly);
    }

    private static boolean shouldTargetNextNode(Path path, Mob mob, Vec3 mobPos, BiPredicate<Vec3, Vec3> canMoveDirectly) {
        if (path.getNextNodeIndex() + 1 >= path.getNodeCount()) {
            return false;
        }
        Vec3 target = path.getNextEntityPos(mob);
        // Corner cutting is considered only within 2 blocks of the next node.
        if (!mobPos.closerThan(target, 2.0D)) {
            return false;
        }
        if (canMoveDirectly.test(mobPos, target)) {
            return true;
        }
        Vec3 next = path.getEntityPosAtNode(mob, path.getNextNodeIndex() + 1);
        // A positive dot product means the mob lies on the following node's side of the target.
        // With target (0,0,0), next (1,0,0) and mob (0.5,0,0), it is 0.5, so the mob advances.
        return next.subtract(target).dot(mobPos.subtract(target)) > 0.0D;
    }

    /**
     * Squared distance skips the square root but keeps the same ordering.
     */
    private static double distanceSquared(Vec3 pos, Mob mob) {
        double x = pos.x - mob.getX();
        double y = pos.y - mob.getY();
        double z = pos.z - mob.getZ();
        return x * x + y * y + z * z;
    }

    private static MethodHandle resolveOverrideMoveTo() {
        try {
            Plugin meg = Bukkit.getPluginManager().getPlugin("ModelEngine");
            if (meg == null) {
                return null;
            }
            ClassLoader loader = meg.getClass().getClassLoader();
            Class<?> api = loader.loadClass("com.ticxo.modelengine.api.ModelEngineAPI");
            Class<?> cache = loader.loadClass("com.ticxo.modelengine.api.utils.config.ConfigCache");
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            MethodHandle getCache = lookup.unreflect(api.getMethod("getConfigCache"));
            MethodHandle isOverride = lookup.unreflect(cache.getMethod("isOverrideMoveTo"));
            // Chains the two calls, getConfigCache() and then isOverrideMoveTo on its result, into
            // one no-argument handle.
            return MethodHandles.filterReturnValue(getCache, isOverride);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            return null;
        }
    }
}
