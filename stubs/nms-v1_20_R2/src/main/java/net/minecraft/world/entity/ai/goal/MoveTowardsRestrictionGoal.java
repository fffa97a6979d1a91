// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class MoveTowardsRestrictionGoal extends Goal {

    /**
     * Ignores the mob and the speed.
     */
    public MoveTowardsRestrictionGoal(PathfinderMob mob, double speedModifier) {
    }

    @Override
    public boolean a() {
        return false;
    }
}
