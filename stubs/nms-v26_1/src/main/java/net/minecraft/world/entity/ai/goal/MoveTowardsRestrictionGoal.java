// Stand-in of the server's internals (v26_1).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class MoveTowardsRestrictionGoal extends Goal {
    /**
     * Ignores both arguments.
     */
    public MoveTowardsRestrictionGoal(PathfinderMob mob, double speedModifier) { }
}
