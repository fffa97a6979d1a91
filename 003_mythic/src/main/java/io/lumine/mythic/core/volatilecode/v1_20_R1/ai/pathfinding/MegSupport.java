/*
 * Compatibility helpers for ModelEngine navigation wrappers. A wrapper is recognised by a suffix
 * of its class name, and ModelEngine's "override move to" setting is read through a method handle
 * resolved once. The helpers also snap a new path to its waypoint nearest the mob and decide when
 * to advance along a path.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.pathfinding;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.util.function.BiPredicate;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * ModelEngine compatibility helpers: wrapper detection by class name, the ModelEngine "override move to" setting
 * (looked up reflectively), and the path-following logic used by the ModelEngine-optimized navigations.
 */
final class MegSupport {

    /**
     * Resolved once when the class loads; null when ModelEngine is absent or any lookup step
     * fails.
     */
    private static final MethodHandle OVERRIDE_MOVE_TO = resolveOverrideMoveTo();

    private MegSupport() {
    }

    static boolean isWrapper(Class<?> navigationClass, String name) {
        // Matches any package prefix, e.g. "a.b.entity.navigation.GroundNavigationWrapper" matches
        // "GroundNavigationWrapper".
        return navigationClass.getName().endsWith(".entity.navigation." + name);
    }

    /**
     * Loads the classes through ModelEngine's own class loader, then chains getConfigCache into
     * isOverrideMoveTo so the result is one no-argument handle returning the setting.
     */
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
            return MethodHandles.filterReturnValue(getCache, isOverride);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            return null;
        }
    }

    /**
     * Falls back to true both when the handle is missing and when invoking it throws.
     */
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
     * Unless newPath.a(current) is true, scans from the index f() to the end and sets the index of
     * the node with the smallest squared distance to the mob. A tie keeps the earlier node:
     * distances 9, 4, 4, 16 from index 0 pick index 1.
     */
    static void snapToClosestNode(PathEntity newPath, PathEntity current, EntityInsentient mob) {
        if (newPath.a(current)) {
            return;
        }
        int closest = newPath.f();
        double bestDistance = distanceSquared(newPath.a(mob), mob);
        for (int i = closest + 1; i < newPath.e(); i++) {
            double distance = distanceSquared(newPath.a(mob, i), mob);
            if (distance < bestDistance) {
                bestDistance = distance;
                closest = i;
            }
        }
        newPath.c(closest);
    }

    /**
     * Arrival needs the x and z gaps within maxDistanceToWaypoint and the y gap under 1.0. Without
     * arrival, it may still advance early, but only when canCutCorner holds.
     */
    static boolean shouldAdvance(PathEntity path, EntityInsentient mob, Vec3D mobPos, float maxDistanceToWaypoint, boolean canCutCorner, BiPredicate<Vec3D, Vec3D> canMoveDirectly) {
        Vec3D target = path.a(mob);
        boolean arrived = Math.abs(mob.dn() - target.c) < (double) maxDistanceToWaypoint
                && Math.abs(mob.dt() - target.e) < (double) maxDistanceToWaypoint
                && Math.abs(mob.dp() - target.d) < 1.0D;
        return arrived || canCutCorner && shouldTargetNextNode(path, mob, mobPos, canMoveDirectly);
    }

    private static boolean shouldTargetNextNode(PathEntity path, EntityInsentient mob, Vec3D mobPos, BiPredicate<Vec3D, Vec3D> canMoveDirectly) {
        // On the last node there is nothing to skip to, so it never advances early.
        if (path.f() + 1 >= path.e()) {
            return false;
        }
        Vec3D target = path.a(mob);
        // Early advance is only considered while mobPos.a(target, 2.0) holds.
        if (!mobPos.a(target, 2.0D)) {
            return false;
        }
        if (canMoveDirectly.test(mobPos, target)) {
            return true;
        }
        Vec3D next = path.a(mob, path.f() + 1);
        return next.d(target).b(mobPos.d(target)) > 0.0D;
    }

    /**
     * Squared distance is enough because the value is only compared, never shown.
     */
    private static double distanceSquared(Vec3D pos, EntityInsentient mob) {
        double x = pos.c - mob.dn();
        double y = pos.d - mob.dp();
        double z = pos.e - mob.dt();
        return x * x + y * y + z * z;
    }

}
