/*
 * Navigator built on NavigationGuardian whose a() returns true, whose pathfinder factory wraps a
 * PathfinderWater evaluator, and whose position check compares a block state with Blocks.K.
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

    public StayInLavaNavigator(EntityInsentient entityinsentient, World world) {
        super(entityinsentient, world);
    }

    @Override
    protected boolean a() {
        return true;
    }

    @Override
    protected Pathfinder a(int i) {
        // Stores the new evaluator in o and hands that same instance to the Pathfinder, so each
        // call replaces o.
        this.o = new PathfinderWater(true);
        return new Pathfinder(this.o, i);
    }

    @Override
    public boolean a(BlockPosition pos) {
        return b.a_(pos).a(Blocks.K);
    }

}
