/*
 * Navigation built on the guardian navigation: its pathfinder uses a water node evaluator
 * constructed with true, and its position check accepts only one fixed block type.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.navigators;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.navigation.NavigationGuardian;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.level.pathfinder.PathfinderWater;

public class StayInLavaNavigator extends NavigationGuardian {
    public StayInLavaNavigator(EntityInsentient entity, World world) {
        super(entity, world);
    }

    protected boolean a() {
        return true;
    }

    @Override
    protected Pathfinder a(int maxVisitedNodes) {
        // Stored in o before the Pathfinder is built, so the navigation and its finder share one
        // evaluator instance.
        this.o = new PathfinderWater(true);
        return new Pathfinder(this.o, maxVisitedNodes);
    }

    /**
     * True only when the block state at the position matches Blocks.K; every other block fails.
     */
    public boolean a(BlockPosition blockposition) {
        return this.b.a_(blockposition).a(Blocks.K);
    }
}
