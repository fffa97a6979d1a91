/*
 * Gives an entity the standard zombie melee attack goal, with a speed of 1.0, false for the last
 * constructor flag, and no options read from the config line. isValid() accepts only entities
 * whose Bukkit entity is a Zombie, and create() depends on that check.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R6.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalZombieAttack;
import net.minecraft.world.entity.monster.EntityZombie;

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
        return entity.getBukkitEntity() instanceof Zombie;
    }

    @Override
    public PathfinderGoal create() {
        // The cast throws a ClassCastException for a handle that is not an EntityZombie, so
        // create() should only run after isValid() has passed.
        return new ZombieMeleeAttackGoal((EntityZombie) (Object) PathfinderHolder.getNMSEntity(entity));
    }

    // Adds nothing to the parent goal; it only fixes the speed at 1.0 and the flag at false.
    protected static class ZombieMeleeAttackGoal extends PathfinderGoalZombieAttack {
        public ZombieMeleeAttackGoal(EntityZombie entity) {
            super(entity, 1.0D, false);
        }
    }
}
