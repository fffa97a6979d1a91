// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.level.IWorldReader;

public abstract class PathfinderGoalGotoTarget extends PathfinderGoal {
    protected EntityCreature a;
    protected int c;
    protected int d;
    protected BlockPosition e;

    /**
     * Keeps no argument, unlike the server's goal.
     */
    public PathfinderGoalGotoTarget(EntityCreature mob, double speedModifier, int searchRange, int verticalSearchRange) {
    }

    @Override
    public boolean a() { return false; }

    protected int a(EntityCreature mob) { return 0; }

    public BlockPosition k() { return null; }

    public boolean l() { return false; }

    protected boolean n() { return false; }

    protected abstract boolean a(IWorldReader world, BlockPosition pos);
}
