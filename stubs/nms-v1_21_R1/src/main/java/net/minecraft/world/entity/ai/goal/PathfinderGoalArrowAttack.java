// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.monster.IRangedEntity;

/**
 * The constructor ignores its settings, which the server's goal stores.
 */
public class PathfinderGoalArrowAttack extends PathfinderGoal {
    public PathfinderGoalArrowAttack(IRangedEntity mob, double speedModifier, int attackIntervalMin, int attackIntervalMax, float attackRadius) { }
    public boolean b() { return false; }
}
