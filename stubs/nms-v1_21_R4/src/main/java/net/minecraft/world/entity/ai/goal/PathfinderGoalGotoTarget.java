// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.level.IWorldReader;

/**
 * Constructor keeps nothing: d 0, e null, b() false.
 */
public abstract class PathfinderGoalGotoTarget extends PathfinderGoal {
    protected int d;
    protected BlockPosition e;

    public PathfinderGoalGotoTarget(EntityCreature mob, double speedModifier, int searchRange, int verticalSearchRange) {
    }

    public boolean b() {
        return false;
    }

    protected abstract boolean a(IWorldReader level, BlockPosition pos);
}
