/*
 * Navigation for a mob built on the game's guardian navigation. a() always answers true. a(int)
 * wraps a new PathfinderWater in a Pathfinder. a(BlockPosition) passes the position to the
 * inherited field b and tests the result against Blocks.H.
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

    public StayInLavaNavigator(EntityInsentient entityinsentient, World world) {
        super(entityinsentient, world);
    }

    @Override
    protected boolean a() {
        return true;
    }

    @Override
    protected Pathfinder a(int i) {
        // The inherited field o is reassigned on every call, so it always holds the
        // PathfinderWater of the latest Pathfinder built here.
        o = new PathfinderWater(true);
        return new Pathfinder(o, i);
    }

    @Override
    public boolean a(BlockPosition blockposition) {
        return b.a_(blockposition).a(Blocks.H);
    }
}
