/*
 * Wraps the stock PathfinderGoalZombieAttack so it can be assigned from a config line, but only to
 * mobs whose Bukkit entity is a Zombie. The inner subclass fixes the constructor arguments, so the
 * config line has no say in them.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R4.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalZombieAttack;
import net.minecraft.world.entity.monster.EntityZombie;

import org.bukkit.entity.Zombie;

@MythicAIGoal(name = "zombieAttack", aliases = {}, description = "Zombie melee attack")
public class ZombieAttackGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    public ZombieAttackGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    @Override
    public boolean isValid() {
        // The check uses the Bukkit type, while create() casts the NMS entity to EntityZombie;
        // this check is the only guard for that cast.
        return this.entity.getBukkitEntity() instanceof Zombie;
    }

    @Override
    public PathfinderGoal create() {
        return new ZombieMeleeAttackGoal((EntityZombie)PathfinderHolder.getNMSEntity(this.entity));
    }

    protected static class ZombieMeleeAttackGoal extends PathfinderGoalZombieAttack {
        public ZombieMeleeAttackGoal(EntityZombie entity) {
            // Fixes the speed at 1.0 and passes false as the superclass's boolean argument;
            // neither value comes from the config line.
            super(entity, 1.0D, false);
        }
    }

}
