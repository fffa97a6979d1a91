/*
 * Exposes the server's zombie melee attack goal as a named Mythic AI goal, usable only on entities
 * whose Bukkit entity is a Zombie.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;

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
        // The cast to EntityZombie relies on isValid having checked the Bukkit type, because a
        // handle that is not a zombie would throw ClassCastException here.
        return new ZombieMeleeAttackGoal((EntityZombie) PathfinderHolder.getNMSEntity(entity));
    }

    protected static class ZombieMeleeAttackGoal extends PathfinderGoalZombieAttack {

        public ZombieMeleeAttackGoal(EntityZombie zombie) {
            // The superclass gets a fixed 1.0 and false, and no options are read from the config
            // line.
            super(zombie, 1.0D, false);
        }
    }
}
