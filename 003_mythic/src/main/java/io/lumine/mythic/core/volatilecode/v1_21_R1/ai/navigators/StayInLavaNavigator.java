/*
 * Extends NavigationGuardian with a pathfinder built on a PathfinderWater evaluator constructed
 * with true, and with a position check that compares the block state at that position with
 * Blocks.H.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.navigators;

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

    @Override
    protected Pathfinder a(int i) {
        // The evaluator goes into the inherited field o as well as into the returned Pathfinder,
        // so both refer to one instance.
        o = new PathfinderWater(true);
        return new Pathfinder(o, i);
    }

    public boolean a(BlockPosition blockPos) {
        return b.a_(blockPos).a(Blocks.H);
    }

}
