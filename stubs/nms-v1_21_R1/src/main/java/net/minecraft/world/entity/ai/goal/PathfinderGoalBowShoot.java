// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.monster.EntityMonster;
import net.minecraft.world.entity.monster.IRangedEntity;

/**
 * The constructor ignores its arguments, which the server's goal keeps.
 */
public class PathfinderGoalBowShoot<T extends EntityMonster & IRangedEntity> extends PathfinderGoal {
    public PathfinderGoalBowShoot(T mob, double speedModifier, int attackIntervalMin, float attackRadius) { }
    public boolean b() { return false; }
}
