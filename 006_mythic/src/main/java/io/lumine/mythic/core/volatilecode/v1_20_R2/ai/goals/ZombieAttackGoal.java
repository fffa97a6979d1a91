/*
 * Gives a zombie the built-in zombie melee attack goal. isValid accepts only Bukkit zombies, and
 * create() casts the NMS mob to the NMS zombie type for the subclass.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R2.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R2.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.Goal;

import org.bukkit.entity.Zombie;

@MythicAIGoal(
        name = "zombieAttack",
        aliases = {},
        description = "Zombie melee attack"
)
public class ZombieAttackGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    public ZombieAttackGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    public boolean isValid() {
        // The cast in create() to the NMS zombie type depends on the entity being a zombie, which
        // is what this check tests.
        return this.entity.getBukkitEntity() instanceof Zombie;
    }

    public Goal create() {
        return new ZombieMeleeAttackGoal((net.minecraft.world.entity.monster.Zombie) PathfinderHolder.getNMSEntity(this.entity));
    }

    protected static class ZombieMeleeAttackGoal extends net.minecraft.world.entity.ai.goal.ZombieAttackGoal {
        public ZombieMeleeAttackGoal(net.minecraft.world.entity.monster.Zombie entity) {
            // 1.0 leaves movement speed unchanged while attacking, and false tells the base melee
            // goal not to keep chasing a target it can no longer see.
            super(entity, 1.0, false);
        }
    }
}
