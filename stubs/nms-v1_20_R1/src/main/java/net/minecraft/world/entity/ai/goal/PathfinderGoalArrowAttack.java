// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.monster.IRangedEntity;

public class PathfinderGoalArrowAttack extends PathfinderGoal {
    /**
     * Keeps no argument, unlike the server's goal.
     */
    public PathfinderGoalArrowAttack(IRangedEntity mob, double speedModifier, int attackIntervalMin, int attackIntervalMax, float attackRadius) {
    }

    @Override
    public boolean a() { return false; }
}
