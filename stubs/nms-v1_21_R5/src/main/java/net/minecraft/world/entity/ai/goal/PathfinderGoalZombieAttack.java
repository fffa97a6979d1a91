// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.monster.EntityZombie;

public class PathfinderGoalZombieAttack extends PathfinderGoalMeleeAttack {
    public PathfinderGoalZombieAttack(EntityZombie zombie, double speedModifier, boolean followingTargetEvenIfNotSeen) {

        // Unlike the server, drops its arguments.
        super(null, 0.0D, false);
    }
}
