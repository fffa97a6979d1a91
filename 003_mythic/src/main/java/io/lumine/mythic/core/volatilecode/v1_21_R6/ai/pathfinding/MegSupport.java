package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.pathfinding;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.util.function.BiPredicate;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * ModelEngine support for the async navigation classes.
 * <p>
 * ModelEngine is a soft dependency, so nothing here references it at compile
 * time - it is reached only by class name and reflection.
 */
final class MegSupport {
    private MegSupport() {
    }

    /**
     * Whether the navigation class is ModelEngine's navigation wrapper with
     * the given simple name.
     */
    static boolean isWrapper(Class<?> klass, String wrapper) {
        // Only the package suffix is matched, so the wrapper is found whatever package prefix
        // ModelEngine uses.
        return klass.getName().endsWith(".entity.navigation." + wrapper);
    }

    /**
     * ModelEngine's {@code ConfigCache#isOverrideMoveTo} setting; the
     * {@code moveTo} and follow-path hooks only apply while it is on.
     */
    private static final MethodHandle OVERRIDE_MOVE_TO = resolveOverrideMoveTo();

    static boolean overrideMoveTo() {
        // Any failure to read the setting, at resolve time or per call, counts as on, so the
        // ModelEngine hooks stay active.
        if (OVERRIDE_MOVE_TO == null) return true; // setting unavailable: treat as on
        try {
            return (boolean) OVERRIDE_MOVE_TO.invoke();
        } catch (Throwable ignored) {
            return true;
        }
    }

    /** Resolved once: {@code ModelEngineAPI#getConfigCache().isOverrideMoveTo()}. */
    private static MethodHandle resolveOverrideMoveTo() {
        try {
            Plugin meg = Bukkit.getPluginManager().getPlugin("ModelEngine");
            if (meg == null) return null;
            ClassLoader loader = meg.getClass().getClassLoader();
            Class<?> api = loader.loadClass("com.ticxo.modelengine.api.ModelEngineAPI");
            Class<?> configCache = loader.loadClass("com.ticxo.modelengine.api.utils.config.ConfigCache");
            // publicLookup is enough because both methods are looked up with getMethod and so are
            // public.
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            MethodHandle getConfigCache = lookup.unreflect(api.getMethod("getConfigCache"));
            MethodHandle isOverrideMoveTo = lookup.unreflect(configCache.getMethod("isOverrideMoveTo"));
            // isOverrideMoveTo applied to the result of getConfigCache.
            return MethodHandles.filterReturnValue(getConfigCache, isOverrideMoveTo);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Moves the new path's next node index to the node closest to the mob,
     * unless the new path is the same as the current one.
     */
    static void snapToClosestNode(PathEntity newPath, PathEntity oldPath, EntityInsentient mob) {
        // When the new path is the same as the old one, its progress is kept rather than reset to
        // the nearest node.
        if (newPath.a(oldPath)) return;
        int closest = newPath.f();
        double best = distanceSquared(newPath.a(mob), mob);
        // Only nodes from the current index on are searched, so a snap never moves the mob back
        // along the path.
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
     * Whether the path should advance to its next node: the mob has reached
     * the current node, or it may cut the corner towards the following one.
     */
    static boolean shouldAdvance(PathEntity path, EntityInsentient mob, Vec3D pos,
                                 float maxDistanceToWaypoint, boolean canMissTarget,
                                 BiPredicate<Vec3D, Vec3D> canMoveDirectly) {
        Vec3D target = path.a(mob);
        // Horizontal tolerance is the waypoint distance; the vertical check uses a fixed 1.0
        // block.
        boolean inHole = Math.abs(mob.dK() - target.g) < maxDistanceToWaypoint
                && Math.abs(mob.dQ() - target.i) < maxDistanceToWaypoint
                && Math.abs(mob.dM() - target.h) < 1.0;
        return inHole || (canMissTarget && shouldTargetNextNode(path, mob, pos, canMoveDirectly));
    }

    private static boolean shouldTargetNextNode(PathEntity path, EntityInsentient mob, Vec3D pos,
                                                BiPredicate<Vec3D, Vec3D> canMoveDirectly) {
        // There is no corner to cut on the last node.
        if (path.f() + 1 >= path.e()) return false;
        Vec3D nextNode = path.a(mob);
        if (!pos.a(nextNode, 2.0)) return false;
        if (canMoveDirectly.test(pos, nextNode)) return true;

        Vec3D futureNode = path.a(mob, path.f() + 1);
        double futureAngle = futureNode.d(nextNode).b(pos.d(nextNode));
        // A positive dot product means the following node lies on the far side of the next one, so
        // the mob may skip ahead to it.
        return futureAngle > 0.0;
    }

    private static double distanceSquared(Vec3D pos, EntityInsentient mob) {
        double dx = pos.g - mob.dK();
        double dy = pos.h - mob.dM();
        double dz = pos.i - mob.dQ();
        return dx * dx + dy * dy + dz * dz;
    }
}
