// Stand-in of the server's internals (v26_3).
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public abstract class TargetGoal extends Goal {
    protected Mob mob;
    /**
     * Leaves mob null, unlike the real goal, which stores it.
     */
    public TargetGoal(Mob mob, boolean mustSee) { }
    protected boolean canAttack(LivingEntity target, TargetingConditions conditions) { return false; }
    protected double getFollowDistance() { return 0.0D; }
}
