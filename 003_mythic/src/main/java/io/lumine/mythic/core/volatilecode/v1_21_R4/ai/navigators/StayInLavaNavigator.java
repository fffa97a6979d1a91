/*
 * Navigation built on the guardian navigation whose pathfinder uses a water node evaluator created
 * with true, and which answers true for a position only when the block state there matches
 * Blocks.K.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.navigators;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.navigation.NavigationGuardian;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.level.pathfinder.PathfinderWater;

public class StayInLavaNavigator extends NavigationGuardian {

	public StayInLavaNavigator(EntityInsentient mob, World world) {
        super(mob, world);
    }
	
    protected boolean a() { return true; }

    @Override
    protected Pathfinder a(int maxVisitedNodes) {
        // The evaluator is stored in the inherited field before wrapping, so the navigation and
        // the pathfinder share one instance.
        this.o = new PathfinderWater(true);
        return new Pathfinder(this.o, maxVisitedNodes);
    }

    public boolean a(BlockPosition pos) {
        return this.b.a_(pos).a(Blocks.K);
    }

}
