/*
 * Builds a Pathfinder on a PathfinderWater(true) evaluator for a NavigationGuardian subclass,
 * returns true from a() in every case, and accepts a position only when its block state matches
 * Blocks.K.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.navigators;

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

    @Override
    protected boolean a() {
        return true;
    }

    @Override
    protected Pathfinder a(int range) {
    	// The evaluator is kept in the inherited field o, so the navigator shares the same
    	// instance it hands to the Pathfinder.
    	this.o = new PathfinderWater(true);
        return new Pathfinder(this.o, range);
    }

    @Override
    public boolean a(BlockPosition pos) {
        return b.a_(pos).a(Blocks.K);
    }

}
