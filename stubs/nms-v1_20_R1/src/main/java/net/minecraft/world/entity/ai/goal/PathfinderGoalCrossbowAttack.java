// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.monster.EntityMonster;
import net.minecraft.world.entity.monster.ICrossbow;
import net.minecraft.world.entity.monster.IRangedEntity;

public class PathfinderGoalCrossbowAttack<T extends EntityMonster & IRangedEntity & ICrossbow> extends PathfinderGoal {
    /**
     * Keeps no argument, unlike the server's goal.
     */
    public PathfinderGoalCrossbowAttack(T mob, double speedModifier, float attackRadius) {
    }

    @Override
    public boolean a() { return false; }
}
