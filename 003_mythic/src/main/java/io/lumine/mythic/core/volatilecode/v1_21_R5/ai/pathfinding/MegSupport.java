package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.pathfinding;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.util.function.BiPredicate;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Helpers for ModelEngine's navigation wrappers.
 */
final class MegSupport {

	private static final MethodHandle OVERRIDE_MOVE_TO = resolveOverrideMoveTo();

	private MegSupport() {
	}

	/**
	 * Whether the class is ModelEngine's navigation wrapper with the given
	 * simple name.
	 */
	static boolean isWrapper(Class<?> type, String simpleName) {
		// Matches on the name suffix, so any package ending in .entity.navigation passes.
		return type.getName().endsWith(".entity.navigation." + simpleName);
	}

	/**
	 * ModelEngine's {@code ConfigCache#isOverrideMoveTo}, resolved reflectively.
	 * Defaults to {@code true} when ModelEngine is absent or the call fails.
	 */
	static boolean overrideMoveTo() {
		if (OVERRIDE_MOVE_TO == null) {
			// Without ModelEngine or with a failed call, the closest node snap stays on.
			return true;
		}
		try {
			return (boolean) OVERRIDE_MOVE_TO.invoke();
		} catch (Throwable t) {
			return true;
		}
	}

	/**
	 * Unless {@code newPath} is the same path as {@code current}, moves its
	 * index to the node closest to the mob, searching from the current index on.
	 */
	static void snapToClosestNode(PathEntity newPath, PathEntity current, EntityInsentient mob) {
		// Reissuing the same path keeps its progress untouched.
		if (newPath.a(current)) {
			return;
		}
		int closest = newPath.f();
		double best = distanceSquared(newPath.a(mob), mob);
		// Only nodes from the current index on are scanned, so the index never moves backwards;
		// ties keep the earlier node.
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
	 * Whether the mob has reached the current node, or may cut the corner
	 * towards the next one.
	 */
	static boolean shouldAdvance(PathEntity path, EntityInsentient mob, Vec3D mobPos,
			float maxDistanceToWaypoint, boolean canCutCorner, BiPredicate<Vec3D, Vec3D> canMoveDirectly) {
		Vec3D target = path.a(mob);
		boolean arrived = Math.abs(mob.dC() - target.d) < maxDistanceToWaypoint
				&& Math.abs(mob.dI() - target.f) < maxDistanceToWaypoint
				&& Math.abs(mob.dE() - target.e) < 1.0;
		return arrived || canCutCorner && shouldTargetNextNode(path, mob, mobPos, canMoveDirectly);
	}

	private static boolean shouldTargetNextNode(PathEntity path, EntityInsentient mob, Vec3D mobPos,
			BiPredicate<Vec3D, Vec3D> canMoveDirectly) {
		// On the last node there is no next node to cut towards.
		if (path.f() + 1 >= path.e()) {
			return false;
		}
		Vec3D target = path.a(mob);
		// Corner cutting only within 2.0 blocks of the current node.
		if (!mobPos.a(target, 2.0)) {
			return false;
		}
		if (canMoveDirectly.test(mobPos, target)) {
			return true;
		}
		Vec3D next = path.a(mob, path.f() + 1);
		// A positive dot product means the mob is already past the current node on the way to the
		// next one.
		return next.d(target).b(mobPos.d(target)) > 0.0;
	}

	private static double distanceSquared(Vec3D pos, EntityInsentient mob) {
		double x = pos.d - mob.dC();
		double y = pos.e - mob.dE();
		double z = pos.f - mob.dI();
		return x * x + y * y + z * z;
	}

	private static MethodHandle resolveOverrideMoveTo() {
		try {
			Plugin meg = Bukkit.getPluginManager().getPlugin("ModelEngine");
			if (meg == null) {
				return null;
			}
			// Load ModelEngine's classes through its own class loader.
			ClassLoader loader = meg.getClass().getClassLoader();
			Class<?> api = loader.loadClass("com.ticxo.modelengine.api.ModelEngineAPI");
			Class<?> cache = loader.loadClass("com.ticxo.modelengine.api.utils.config.ConfigCache");
			MethodHandles.Lookup lookup = MethodHandles.publicLookup();
			// Chain getConfigCache() into isOverrideMoveTo().
			MethodHandle getCache = lookup.unreflect(api.getMethod("getConfigCache"));
			MethodHandle isOverride = lookup.unreflect(cache.getMethod("isOverrideMoveTo"));
			return MethodHandles.filterReturnValue(getCache, isOverride);
		} catch (ReflectiveOperationException | RuntimeException ex) {
			// Any lookup failure leaves the handle null, which overrideMoveTo treats as true.
			return null;
		}
	}

}
