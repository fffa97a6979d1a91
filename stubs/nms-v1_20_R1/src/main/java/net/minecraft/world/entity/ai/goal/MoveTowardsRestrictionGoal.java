// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.EntityCreature;

public class MoveTowardsRestrictionGoal extends PathfinderGoal {
    /**
     * Keeps no argument, unlike the server's goal.
     */
    public MoveTowardsRestrictionGoal(EntityCreature mob, double speedModifier) {
    }

    @Override
    public boolean a() { return false; }
}
