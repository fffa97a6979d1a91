// Stand-in of the server's internals (v26_2).
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    protected Mob mob;
    /**
     * Leaves the mob field null.
     */
    public TargetGoal(Mob mob, boolean mustSee) { }
    protected double getFollowDistance() { return 0.0D; }
}
