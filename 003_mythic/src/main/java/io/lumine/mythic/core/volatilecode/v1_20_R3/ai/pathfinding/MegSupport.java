package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.pathfinding;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.util.function.BiPredicate;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * ModelEngine support shared by the async navigations.
 */
final class MegSupport {

    /**
     * ModelEngine's override-move-to setting, looked up through ModelEngine's class loader;
     * {@code null} when it is unavailable.
     */
    private static final MethodHandle OVERRIDE_MOVE_TO = resolveOverrideMoveTo();

    private MegSupport() {
    }

    /** Whether the class is ModelEngine's navigation wrapper with the given simple name. */
    static boolean isWrapper(Class<?> type, String simpleName) {
        // Matches by package suffix and simple name, so any ModelEngine package root is accepted.
        return type.getName().endsWith(".entity.navigation." + simpleName);
    }

    /**
     * Moves a new path's next node to the node closest to the mob, unless the path has the same
     * nodes as the current one.
     *
     * @param newPath the incoming path
     * @param current the path the mob is already following
     */
    static void snapToClosestNode(PathEntity newPath, PathEntity current, EntityInsentient mob) {
        // A path with the same nodes keeps its progress instead of snapping.
        if (newPath.a(current)) {
            return;
        }
        int closest = newPath.f();
        double best = distanceSquared(newPath.a(mob), mob);
        // Only nodes from the current index onward are checked, so the index never moves
        // backwards.
        for (int i = closest + 1; i < newPath.e(); i++) {
            double distance = distanceSquared(newPath.a(mob, i), mob);
            if (distance < best) {
                best = distance;
                closest = i;
            }
        }
        // Ties keep the earlier node, since only a strictly smaller distance replaces it.
        newPath.c(closest);
    }

    /**
     * Whether the mob should move on to the next node: it has reached the current one, or it may
     * cut the corner towards the next.
     *
     * @param canCutCorner whether the current node's type allows cutting the corner
     */
    static boolean shouldAdvance(
            PathEntity path, EntityInsentient mob, Vec3D mobPos,
            float maxDistanceToWaypoint, boolean canCutCorner,
            BiPredicate<Vec3D, Vec3D> canMoveDirectly) {
        Vec3D next = path.a(mob);
        // Horizontal reach uses the waypoint distance; the vertical check is a fixed 1 block.
        boolean inReach = Math.abs(mob.dr() - next.c) < maxDistanceToWaypoint
                && Math.abs(mob.dx() - next.e) < maxDistanceToWaypoint
                && Math.abs(mob.dt() - next.d) < 1.0D;
        return inReach || (canCutCorner && shouldTargetNextNode(path, mob, mobPos, canMoveDirectly));
    }

    private static boolean shouldTargetNextNode(PathEntity path, EntityInsentient mob, Vec3D mobPos, BiPredicate<Vec3D, Vec3D> canMoveDirectly) {
        // The last node has no next node to target.
        if (path.f() + 1 >= path.e()) {
            return false;
        }
        Vec3D next = path.a(mob);
        // Corner cutting is considered only within a radius of 2 blocks of the next node.
        if (!mobPos.a(next, 2.0D)) {
            return false;
        }
        if (canMoveDirectly.test(mobPos, next)) {
            return true;
        }
        Vec3D nextNext = path.a(mob, path.f() + 1);
        // A positive dot product means the mob is already past the next node, heading towards the
        // one after.
        return nextNext.d(next).b(mobPos.d(next)) > 0.0D;
    }

    /** Squared distance from the position to the mob. */
    private static double distanceSquared(Vec3D pos, EntityInsentient mob) {
        double x = pos.c - mob.dr();
        double y = pos.d - mob.dt();
        double z = pos.e - mob.dx();
        return x * x + y * y + z * z;
    }

    /** Looks up ModelEngine's override-move-to setting; {@code null} if ModelEngine is missing or the lookup fails. */
    private static MethodHandle resolveOverrideMoveTo() {
        try {
            Plugin meg = Bukkit.getPluginManager().getPlugin("ModelEngine");
            if (meg == null) {
                return null;
            }
            // Classes load through ModelEngine's loader, as this plugin's loader may not see them.
            ClassLoader loader = meg.getClass().getClassLoader();
            Class<?> api = loader.loadClass("com.ticxo.modelengine.api.ModelEngineAPI");
            Class<?> cache = loader.loadClass("com.ticxo.modelengine.api.utils.config.ConfigCache");

            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            MethodHandle getCache = lookup.unreflect(api.getMethod("getConfigCache"));
            MethodHandle isOverride = lookup.unreflect(cache.getMethod("isOverrideMoveTo"));
            // Composes getConfigCache with isOverrideMoveTo into one no-argument handle.
            return MethodHandles.filterReturnValue(getCache, isOverride);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            // Any failure leaves overriding on by default, through overrideMoveTo.
            return null;
        }
    }

    /** ModelEngine's override-move-to setting; {@code true} when it cannot be read. */
    static boolean overrideMoveTo() {
        if (OVERRIDE_MOVE_TO == null) {
            return true;
        }
        try {
            // The setting is read on every call, so config reloads in ModelEngine take effect.
            return (boolean) OVERRIDE_MOVE_TO.invoke();
        } catch (Throwable t) {
            return true;
        }
    }
}
