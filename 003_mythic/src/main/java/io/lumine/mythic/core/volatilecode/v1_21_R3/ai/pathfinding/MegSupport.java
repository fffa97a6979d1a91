package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.pathfinding;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.util.function.BiPredicate;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Logic shared by async navigations replacing ModelEngine navigation wrappers.
 */
final class MegSupport {

    /**
     * Resolved once when the class loads, so ModelEngine must already be loaded at that point for
     * the setting to be read.
     */
    private static final MethodHandle OVERRIDE_MOVE_TO = resolveOverrideMoveTo();

    private MegSupport() {}

    /** True when {@code type} is named {@code entity.navigation.<name>}. */
    static boolean isWrapper(Class<?> type, String simpleName) {
        // The match is on the name suffix only, so any package ending in entity.navigation with
        // that simple name counts as a wrapper.
        return type.getName().endsWith(".entity.navigation." + simpleName);
    }

    /**
     * Reads ModelEngine's {@code overrideMoveTo} setting on every call; true when it cannot be read.
     */
    static boolean overrideMoveTo() {
        // Reading the setting fails open: if the setting is unreadable, the snap behaviour is
        // applied.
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
     * Sets {@code path}'s next node index to the node closest to the mob, unless {@code path}
     * is the same as {@code target}.
     */
    static void snapToClosestNode(PathEntity path, PathEntity target, EntityInsentient mob) {
        // Snapping is skipped when the new path equals the current one, so re-issuing the same
        // path keeps progress.
        if (path.a(target)) {
            return;
        }
        int index = path.f();
        double best = distanceSquared(path.a(mob), mob);
        // The search only looks forward from the current index, so the snap never moves the path
        // backwards.
        for (int i = index + 1; i < path.e(); i++) {
            double distance = distanceSquared(path.a(mob, i), mob);
            if (distance < best) {
                best = distance;
                index = i;
            }
        }
        path.c(index);
    }

    /**
     * Whether the path should advance: the mob has reached the current node, or corner cutting
     * allows targeting the next one.
     */
    static boolean shouldAdvance(PathEntity path, EntityInsentient mob, Vec3D mobPos,
                                 float maxDistanceToWaypoint, boolean canCutCorner,
                                 BiPredicate<Vec3D, Vec3D> canMoveDirectly) {
        Vec3D target = path.a(mob);
        boolean reached = Math.abs(mob.dA() - target.d) < maxDistanceToWaypoint
                && Math.abs(mob.dG() - target.f) < maxDistanceToWaypoint
                && Math.abs(mob.dC() - target.e) < 1.0;
        return reached || canCutCorner && shouldTargetNextNode(path, mob, mobPos, canMoveDirectly);
    }

    /** Counterpart of vanilla's shouldTargetNextNodeInDirection (protected in vanilla). */
    private static boolean shouldTargetNextNode(PathEntity path, EntityInsentient mob, Vec3D mobPos,
                                                BiPredicate<Vec3D, Vec3D> canMoveDirectly) {
        // There is no next node to target on the last node.
        if (path.f() + 1 >= path.e()) {
            return false;
        }
        Vec3D target = path.a(mob);
        // Corner cutting is only considered within 2 blocks of the current node.
        if (!mobPos.a(target, 2.0D)) {
            return false;
        }
        if (canMoveDirectly.test(mobPos, target)) {
            return true;
        }
        Vec3D next = path.a(mob, path.f() + 1);
        Vec3D toNext = next.d(target);
        Vec3D toMob = mobPos.d(target);
        // A positive dot product means the mob is already past the node in the direction of the
        // next one.
        return toNext.b(toMob) > 0.0D;
    }

    /** Squared distance from the mob to {@code pos}. */
    private static double distanceSquared(Vec3D pos, EntityInsentient mob) {
        double dx = pos.d - mob.dA();
        double dy = pos.e - mob.dC();
        double dz = pos.f - mob.dG();
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Resolves {@code ModelEngineAPI.getConfigCache().isOverrideMoveTo()}, or null when unavailable.
     */
    private static MethodHandle resolveOverrideMoveTo() {
        try {
            Plugin plugin = Bukkit.getPluginManager().getPlugin("ModelEngine");
            if (plugin == null) {
                return null;
            }
            ClassLoader loader = plugin.getClass().getClassLoader();
            Class<?> api = loader.loadClass("com.ticxo.modelengine.api.ModelEngineAPI");
            Class<?> cache = loader.loadClass("com.ticxo.modelengine.api.utils.config.ConfigCache");
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            MethodHandle getCache = lookup.unreflect(api.getMethod("getConfigCache"));
            MethodHandle isOverride = lookup.unreflect(cache.getMethod("isOverrideMoveTo"));
            return MethodHandles.filterReturnValue(getCache, isOverride);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

}
