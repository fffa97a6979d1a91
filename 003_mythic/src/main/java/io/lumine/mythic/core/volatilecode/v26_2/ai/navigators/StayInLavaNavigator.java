/*
 * Swimming navigation that accepts only lava blocks as destinations, built on the water-bound
 * navigator.
 */
package io.lumine.mythic.core.volatilecode.v26_2.ai.navigators;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.SwimNodeEvaluator;

public class StayInLavaNavigator extends WaterBoundPathNavigation {
    public StayInLavaNavigator(Mob mob, Level level) {
        super(mob, level);
    }

    /**
     * Always true, so path updates never depend on the mob's own state.
     */
    protected boolean canUpdatePath() {
        return true;
    }

    @Override
    protected PathFinder createPathFinder(int maxVisitedNodes) {
        // The evaluator is kept in the inherited field before the pathfinder is built around it.
        this.nodeEvaluator = new SwimNodeEvaluator(true);
        return new PathFinder(this.nodeEvaluator, maxVisitedNodes);
    }

    /**
     * A position counts as a destination only when its block is lava; water or air is rejected.
     */
    public boolean isStableDestination(BlockPos blockPos) {
        return this.level.getBlockState(blockPos).is(Blocks.LAVA);
    }
}
