/*
 * Swim navigation for a mob that only accepts lava blocks as stable destinations, so its paths
 * settle in lava rather than water.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai.navigators;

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

    /**
     * Returns true in every state, so path updates are never held back by the mob's current
     * surroundings.
     */
    protected boolean canUpdatePath() {
        return true;
    }

    @Override
    protected PathFinder createPathFinder(int i) {
        // The evaluator is stored in nodeEvaluator before the finder is built, so the navigator
        // and its PathFinder share one instance.
        this.nodeEvaluator = new SwimNodeEvaluator(true);
        return new PathFinder(this.nodeEvaluator, i);
    }

    public boolean isStableDestination(BlockPos pos) {
        return this.level.getBlockState(pos).is(Blocks.LAVA);
    }

}
