/*
 * Navigation for a mob that swims through lava. It reuses the water-bound swim node evaluation,
 * counts only lava blocks as valid destinations and lets the path be updated whatever the mob's
 * surroundings.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.navigators;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.SwimNodeEvaluator;

public class StayInLavaNavigator extends WaterBoundPathNavigation {

	public StayInLavaNavigator(Mob mob, Level world) {

		super(mob, world);
	}

	@Override
	protected boolean canUpdatePath() {

		return true;
	}

	@Override
	protected PathFinder createPathFinder(int range) {

		this.nodeEvaluator = new SwimNodeEvaluator(true);

		return new PathFinder(this.nodeEvaluator, range);
	}

	@Override
	public boolean isStableDestination(BlockPos blockPos) {

		// Only a lava block counts, so destinations chosen for this mob stay inside lava.
		return this.level.getBlockState(blockPos).is(Blocks.LAVA);
	}
}
