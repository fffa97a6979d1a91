package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.navigators;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.navigation.NavigationGuardian;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.level.pathfinder.PathfinderWater;

/**
 * A navigator that keeps the entity from leaving lava.
 */
public class StayInLavaNavigator extends NavigationGuardian {

    /**
     * Instantiates a new StayInLava navigator.
     *
     * @param entityInsentient the mob that will use this navigation system.
     * @param world the world in which the entity is located.
     */
    public StayInLavaNavigator(EntityInsentient entityInsentient, World world) {
        super(entityInsentient, world);
    }

    @Override
    protected boolean a() {
        // Always true, so path planning is never skipped for this navigator.
        return true;
    }

    @Override
    protected Pathfinder a(int range) {
        // The pathfinder is rebuilt on every call and stored in the inherited field, so the
        // navigation and the returned pathfinder share one node evaluator.
        this.o = new PathfinderWater(true);
        return new Pathfinder(o, range);
    }

    // Only lava blocks count as a stable destination
    @Override
    public boolean a(BlockPosition blockposition) {
        // Only this block type counts; any other block at the position is rejected, so paths
        // cannot end outside it.
        return this.b.a_(blockposition).a(Blocks.K);
    }
}
