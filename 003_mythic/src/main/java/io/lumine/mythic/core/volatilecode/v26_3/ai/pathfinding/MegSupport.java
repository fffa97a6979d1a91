/*
 * Imitates ModelEngine's navigation wrappers for the async navigations. It spots wrapper classes
 * by name and reads ModelEngine's override-move-to setting through a method handle resolved once
 * at class load. It moves a new path's next node to the one nearest the mob, and decides when a
 * mob has reached or may skip its current waypoint. All methods are static and hold no state
 * beyond that handle.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.pathfinding;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.util.function.BiPredicate;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * ModelEngine compatibility for the async navigations
 *
 * <p>Recognises ModelEngine's navigation wrappers and reproduces their node snapping and waypoint
 * advancing
 */
final class MegSupport {

	// resolved reflectively so there is no compile dependency on ModelEngine
	private static final MethodHandle OVERRIDE_MOVE_TO = resolveOverrideMoveTo();

	private MegSupport() {
		// Only exposes static methods
	}

	/**
	 * Matches by fully qualified name suffix, so any package ending in entity.navigation with that
	 * class name qualifies.
	 */
	static boolean isWrapper(final Class<?> type, final String simpleName) {
		return type.getName().endsWith(".entity.navigation." + simpleName);
	}

	static boolean overrideMoveTo() {
		// Without ModelEngine, or when resolution failed, snapping stays on.
		if (OVERRIDE_MOVE_TO == null) return true;
		try {
			return (boolean) OVERRIDE_MOVE_TO.invoke();
		} catch (final Throwable t) {
			return true; // default
		}
	}

	/**
	 * Scans from the next node onward, keeping the first node with the smallest squared distance;
	 * the index never moves backward, and an identical path is left alone.
	 */
	static void snapToClosestNode(final Path newPath, final Path current, final Mob mob) {
		if (newPath.sameAs(current)) return;
		int closest = newPath.getNextNodeIndex();
		double best = distanceSquared(newPath.getNextEntityPos(mob), mob);
		for (int i = closest + 1; i < newPath.getNodeCount(); i++) {
			final double distance = distanceSquared(newPath.getEntityPosAtNode(mob, i), mob);
			if (distance < best) {
				best = distance;
				closest = i;
			}
		}
		newPath.setNextNodeIndex(closest);
	}

	static boolean shouldAdvance(final Path path, final Mob mob, final Vec3 mobPos, final float maxDistanceToWaypoint, final boolean canCutCorner, final BiPredicate<Vec3, Vec3> canMoveDirectly) {
		final Vec3 target = path.getNextEntityPos(mob);
		// Arrived means within maxDistanceToWaypoint on X and Z and under one block on Y.
		final boolean arrived = Math.abs(mob.getX() - target.x) < maxDistanceToWaypoint
				&& Math.abs(mob.getZ() - target.z) < maxDistanceToWaypoint
				&& Math.abs(mob.getY() - target.y) < 1.0D;
		return arrived || canCutCorner && shouldTargetNextNode(path, mob, mobPos, canMoveDirectly);
	}

	private static boolean shouldTargetNextNode(final Path path, final Mob mob, final Vec3 mobPos, final BiPredicate<Vec3, Vec3> canMoveDirectly) {
		// Cutting a corner needs a node after the target and the mob within 2 blocks of the
		// target.
		if (path.getNextNodeIndex() + 1 >= path.getNodeCount()) return false;
		final Vec3 target = path.getNextEntityPos(mob);
		if (!mobPos.closerThan(target, 2.0D)) return false;
		if (canMoveDirectly.test(mobPos, target)) return true;
		final Vec3 next = path.getEntityPosAtNode(mob, path.getNextNodeIndex() + 1);
		// A positive dot product means the mob is already past the target toward the next node:
		// target (0,0,0), next (1,0,0) and mob (0.5,0,0.3) give 0.5.
		return next.subtract(target).dot(mobPos.subtract(target)) > 0.0D;
	}

	private static double distanceSquared(final Vec3 pos, final Mob mob) {
		final double x = pos.x - mob.getX();
		final double y = pos.y - mob.getY();
		final double z = pos.z - mob.getZ();
		return x * x + y * y + z * z;
	}

	/** The static {@code ModelEngineAPI → ConfigCache#isOverrideMoveTo} */
	private static MethodHandle resolveOverrideMoveTo() {
		try {
			final Plugin meg = Bukkit.getPluginManager().getPlugin("ModelEngine");
			if (meg == null) return null;
			final ClassLoader loader = meg.getClass().getClassLoader();
			final Class<?> api = loader.loadClass("com.ticxo.modelengine.api.ModelEngineAPI");
			final Class<?> cache = loader.loadClass("com.ticxo.modelengine.api.utils.config.ConfigCache");
			final MethodHandles.Lookup lookup = MethodHandles.publicLookup();
			final MethodHandle getCache = lookup.unreflect(api.getMethod("getConfigCache"));
			final MethodHandle isOverride = lookup.unreflect(cache.getMethod("isOverrideMoveTo"));
			// Chains getConfigCache into isOverrideMoveTo, giving one no-argument handle that
			// returns the flag.
			return MethodHandles.filterReturnValue(getCache, isOverride);
		} catch (ReflectiveOperationException | RuntimeException e) {
			return null; // overrideMoveTo then always returns true
		}
	}
}
