/*
 * Navigation for a mob kept inside one block type: it reuses the parent's swimming navigation,
 * builds its pathfinder around a new water node evaluator, and accepts a position only when the
 * block there is Blocks.K.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.navigators;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.navigation.NavigationGuardian;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.level.pathfinder.PathfinderWater;

// Swimming navigation that only treats lava blocks as valid positions
public class StayInLavaNavigator extends NavigationGuardian {

    public StayInLavaNavigator(EntityInsentient entity, World world) {
        super(entity, world);
    }

    protected boolean a() {
        return true;
    }

    @Override
    protected Pathfinder a(int maxVisitedNodes) {

        // The evaluator is stored in the navigation field before the Pathfinder is built, so both
        // use the same instance.
        this.o = new PathfinderWater(true);
        return new Pathfinder(this.o, maxVisitedNodes);
    }

    public boolean a(BlockPosition pathfinding) {
        // Reads the block state at the position and tests it against Blocks.K; any other block is
        // rejected.
        return this.b.a_(pathfinding).a(Blocks.K);
    }
}
