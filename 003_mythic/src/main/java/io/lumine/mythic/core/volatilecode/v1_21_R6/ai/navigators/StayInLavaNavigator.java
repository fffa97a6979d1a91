/*
 * NavigationGuardian subclass whose pathfinder wraps a PathfinderWater evaluator made with true,
 * and which accepts a position only when the block state there matches Blocks.K.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.navigators;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.navigation.NavigationGuardian;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.level.pathfinder.PathfinderWater;

public class StayInLavaNavigator extends NavigationGuardian {

	public StayInLavaNavigator(EntityInsentient mob, World level) {
		super(mob, level);
	}

	protected boolean a() {
		return true;
	}

	@Override
	protected Pathfinder a(int maxVisitedNodes) {
		// Kept in the inherited field o so the navigation and the returned Pathfinder share one
		// evaluator.
		this.o = new PathfinderWater(true);
		return new Pathfinder(this.o, maxVisitedNodes);
	}

	public boolean a(BlockPosition pos) {
		return this.b.a_(pos).a(Blocks.K);
	}
}
