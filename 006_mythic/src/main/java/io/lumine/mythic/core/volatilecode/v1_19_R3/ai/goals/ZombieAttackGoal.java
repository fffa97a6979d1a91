/*
 * Gives zombie mobs the vanilla zombie attack goal, with a fixed speed of 1.0 and without chasing
 * targets they can't see. isValid accepts only entities whose Bukkit form is a Zombie. create
 * depends on that check, because it casts the handle to the server's zombie class.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_19_R3.ai.PathfinderHolder;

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

    @Override
    public boolean isValid() {
        return this.entity.getBukkitEntity() instanceof Zombie;
    }

    @Override
    public Goal create() {
        // On any other mob, this cast throws ClassCastException.
        return new ZombieMeleeAttackGoal((net.minecraft.world.entity.monster.Zombie) (Object) PathfinderHolder.getNMSEntity(entity));
    }

    protected static class ZombieMeleeAttackGoal extends net.minecraft.world.entity.ai.goal.ZombieAttackGoal {
        public ZombieMeleeAttackGoal(net.minecraft.world.entity.monster.Zombie zombie) {
            super(zombie, 1.0D, false);
        }
    }
}
