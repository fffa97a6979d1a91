/*
 * Navigation that builds its paths with a PathfinderWater evaluator and accepts a position only
 * when the block state there matches Blocks.K.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.navigators;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.navigation.NavigationGuardian;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.level.pathfinder.PathfinderWater;

public class StayInLavaNavigator extends NavigationGuardian {

	public StayInLavaNavigator(EntityInsentient entitystrider, World world) {
		super(entitystrider, world);
	}

	protected boolean a() {
		return true;
	}

	protected Pathfinder a(int i) {
		// The evaluator is kept in o before being wrapped, so the navigation and the returned
		// Pathfinder share one instance; i caps the nodes visited.
		this.o = new PathfinderWater(true);
		return new Pathfinder(this.o, i);
	}

	public boolean a(BlockPosition blockposition) {
		return this.b.a_(blockposition).a(Blocks.K);
	}
}
