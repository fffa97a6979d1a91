/*
 * Gives a zombie the vanilla zombie melee attack goal. The goal is valid only when the wrapped
 * Bukkit entity is a Zombie, and create() then casts the underlying game entity to the server's
 * zombie class.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_1.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.Goal;

import org.bukkit.entity.Zombie;

@MythicAIGoal(
        name = "zombieAttack",
        description = "Zombie melee attack",
        aliases = {}
)
public class ZombieAttackGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    public ZombieAttackGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    public boolean isValid() {
        // Checks on the Bukkit side the same type that create() needs for its cast.
        return this.entity.getBukkitEntity() instanceof Zombie;
    }

    public Goal create() {
        // The cast passes through Object so the compiler accepts the conversion. If the entity is
        // not a zombie, the cast throws at runtime.
        return new ZombieMeleeAttackGoal((net.minecraft.world.entity.monster.zombie.Zombie) (Object) PathfinderHolder.getNMSEntity(this.entity));
    }

    protected static class ZombieMeleeAttackGoal extends net.minecraft.world.entity.ai.goal.ZombieAttackGoal {
        public ZombieMeleeAttackGoal(net.minecraft.world.entity.monster.zombie.Zombie entity) {
            // Uses a speed modifier of 1.0, and false for the parent's option to keep following a
            // target it cannot see.
            super(entity, 1.0, false);
        }

    }
}
