/*
 * Flying node evaluation for worker searches: after the normal setup it swaps in an
 * UncachedPathfindingContext over the region and mob.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.pathfinding;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.FlyNodeEvaluator;

final class AsyncFlyNodeEvaluator extends FlyNodeEvaluator {

	@Override
	public void prepare(final PathNavigationRegion level, final Mob mob) {

		super.prepare(level, mob);
		this.currentContext = new UncachedPathfindingContext(level, mob);
	}
}
