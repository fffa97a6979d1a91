// Stand-in of the server's internals (v26_3).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;

public class RangedBowAttackGoal<T extends Monster & RangedAttackMob> extends Goal {
    /**
     * Ignores all arguments, unlike the real goal.
     */
    public RangedBowAttackGoal(T mob, double speedModifier, int attackIntervalMin, float attackRadius) { }
}
