/*
 * Supplies the MEG-specific pieces the async navigations need: recognising wrapper navigation
 * classes by name, reading MEG's override-moveTo setting through a method handle resolved once at
 * class load, snapping new paths to the node nearest the mob, and deciding when a path advances to
 * its next node. When the plugin or its API cannot be reached, the setting is treated as on.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai.pathfinding;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.util.function.BiPredicate;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Optional ModelEngine (MEG) support. MEG classes are only reached through reflection,
 * and its navigation wrappers are matched by class name.
 */
final class MegSupport {

    /**
     * Resolved once when the class loads; null when the plugin is absent or a lookup fails.
     */
    private static final MethodHandle OVERRIDE_MOVE_TO = resolveOverrideMoveTo();

    // Utilities class; instantiation prevented.
    private MegSupport() {
    }

    static boolean isWrapper(Class<?> type, String simpleName) {
        // Example: "GroundNavigationWrapper" matches any class whose qualified name ends in
        // ".entity.navigation.GroundNavigationWrapper".
        return type.getName().endsWith(".entity.navigation." + simpleName);
    }

    /** Whether MEG's "override moveTo" setting is on; assumed on when it cannot be read. */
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

    /** Moves a new path's next node index to the node closest to the mob, unless it is the current path. */
    static void snapToClosestNode(Path newPath, Path current, Mob mob) {
        if (newPath.sameAs(current)) {
            return;
        }

        // Scans only from the current next node onward, so the index never moves backwards; a
        // strict less-than keeps the earlier node on ties.
        int closest = newPath.getNextNodeIndex();
        double best = distanceSquared(newPath.getNextEntityPos(mob), mob);

        for (int i = closest + 1; i < newPath.getNodeCount(); i++) {
            double distance = distanceSquared(newPath.getEntityPosAtNode(mob, i), mob);

            if (distance < best) {
                best = distance;
                closest = i;
            }
        }

        newPath.setNextNodeIndex(closest);
    }

    /** Whether the path should move on to its next node. */
    static boolean shouldAdvance(Path path, Mob mob, Vec3 mobPos, float maxDistanceToWaypoint, boolean canCutCorner, BiPredicate<Vec3, Vec3> canMoveDirectly) {
        Vec3 target = path.getNextEntityPos(mob);
        // Arrival needs x and z each within maxDistanceToWaypoint and y within one block.
        boolean arrived = Math.abs(mob.getX() - target.x) < maxDistanceToWaypoint && Math.abs(mob.getZ() - target.z) < maxDistanceToWaypoint && Math.abs(mob.getY() - target.y) < 1.0;

        return arrived || canCutCorner && shouldTargetNextNode(path, mob, mobPos, canMoveDirectly);
    }

    private static boolean shouldTargetNextNode(Path path, Mob mob, Vec3 mobPos, BiPredicate<Vec3, Vec3> canMoveDirectly) {
        // The last node has no next node to cut towards.
        if (path.getNextNodeIndex() + 1 >= path.getNodeCount()) {
            return false;
        }

        Vec3 target = path.getNextEntityPos(mob);

        if (!mobPos.closerThan(target, 2.0)) {
            return false;
        }

        if (canMoveDirectly.test(mobPos, target)) {
            return true;
        }

        Vec3 next = path.getEntityPosAtNode(mob, path.getNextNodeIndex() + 1);
        // A positive dot product means the mob sits on the side of the target facing the next
        // node. Example: target (0,0,0), next (1,0,0), mob (0.5,0,0.2) gives 0.5, so the path
        // advances.
        return next.subtract(target).dot(mobPos.subtract(target)) > 0.0;
    }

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

            // The plugin's own class loader is used because these API classes are not visible to
            // this code's loader.
            ClassLoader loader = meg.getClass().getClassLoader();
            Class<?> api = loader.loadClass("com.ticxo.modelengine.api.ModelEngineAPI");
            Class<?> cache = loader.loadClass("com.ticxo.modelengine.api.utils.config.ConfigCache");

            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            MethodHandle getCache = lookup.unreflect(api.getMethod("getConfigCache"));
            MethodHandle isOverride = lookup.unreflect(cache.getMethod("isOverrideMoveTo"));
            // Chains the two calls into one handle, so invoking it fetches the config cache and
            // reads isOverrideMoveTo from it.
            return MethodHandles.filterReturnValue(getCache, isOverride);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            return null; // the setting is then assumed on
        }
    }
}
