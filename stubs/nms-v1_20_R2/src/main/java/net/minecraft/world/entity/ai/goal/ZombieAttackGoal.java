// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.monster.Zombie;

public class ZombieAttackGoal extends Goal {

    /**
     * Ignores all three arguments here.
     */
    public ZombieAttackGoal(Zombie zombie, double speedModifier, boolean followingTargetEvenIfNotSeen) {
    }

    @Override
    public boolean a() {
        return false;
    }
}
