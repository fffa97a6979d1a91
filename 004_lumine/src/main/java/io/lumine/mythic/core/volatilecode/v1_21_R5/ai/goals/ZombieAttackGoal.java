/*
 * Registers a goal that gives a zombie the stock zombie melee attack. isValid accepts only
 * entities whose Bukkit form is a Zombie, which guards the cast to EntityZombie in create(). The
 * nested class fixes the constructor arguments, so none come from the line config.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R5.ai.PathfinderHolder;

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
        return (entity.getBukkitEntity() instanceof Zombie);
    }

    @Override
    public PathfinderGoal create() {
        // The cast relies on isValid having accepted the entity as a Bukkit Zombie; any other
        // entity would fail here.
        EntityZombie mob = (EntityZombie) PathfinderHolder.getNMSEntity(entity);
        return new ZombieMeleeAttackGoal(mob);
    }
    
    protected static class ZombieMeleeAttackGoal extends PathfinderGoalZombieAttack {

		public ZombieMeleeAttackGoal(EntityZombie entity) {
			// Passes 1.0 and false to PathfinderGoalZombieAttack. Neither value can be set through
			// the line config.
			super(entity, 1.0, false);
		}
    	
    }
}
