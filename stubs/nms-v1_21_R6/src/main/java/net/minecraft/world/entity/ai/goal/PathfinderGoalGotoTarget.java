// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.level.IWorldReader;

public abstract class PathfinderGoalGotoTarget extends PathfinderGoal {
    /**
     * Constructor ignores its arguments, so field a stays null, unlike the server.
     */
    public PathfinderGoalGotoTarget(EntityCreature arg0, double arg1, int arg2, int arg3) {
    }
    protected final EntityCreature a = null;
    protected int c;
    protected int d;
    protected BlockPosition e;
    protected int a(EntityCreature arg0) {
        return 0;
    }
    protected boolean n() {
        return false;
    }
    protected abstract boolean a(IWorldReader arg0, BlockPosition arg1);
}
