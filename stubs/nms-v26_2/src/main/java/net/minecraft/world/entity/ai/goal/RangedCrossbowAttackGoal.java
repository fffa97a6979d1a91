// Stand-in of the server's internals (v26_2).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;

public class RangedCrossbowAttackGoal<T extends Monster & RangedAttackMob & CrossbowAttackMob> extends Goal {
    /**
     * Arguments are ignored here, unlike the server.
     */
    public RangedCrossbowAttackGoal(T mob, double speedModifier, float attackRadius) { }
}
