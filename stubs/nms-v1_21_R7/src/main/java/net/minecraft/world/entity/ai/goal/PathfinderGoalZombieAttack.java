// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.monster.zombie.EntityZombie;

public class PathfinderGoalZombieAttack extends PathfinderGoalMeleeAttack {
    public PathfinderGoalZombieAttack(EntityZombie arg0, double arg1, boolean arg2) {
        // Drops arguments; the real goal passes them upward.
        super((EntityCreature) null, 0.0D, false);
    }
}
