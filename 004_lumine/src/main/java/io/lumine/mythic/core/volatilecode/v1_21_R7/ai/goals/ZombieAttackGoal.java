/*
 * Defines the zombieAttack AI goal, which gives a zombie's net.minecraft entity the library's
 * PathfinderGoalZombieAttack with the fixed arguments 1.0 and false and no settings from the
 * config line.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R7.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalZombieAttack;
import net.minecraft.world.entity.monster.zombie.EntityZombie;

import org.bukkit.entity.Zombie;

@MythicAIGoal(name = "zombieAttack", aliases = { }, description = "Zombie melee attack")
public class ZombieAttackGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	public ZombieAttackGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
	}

	@Override
	public boolean isValid() {
		// Unlike the other goals here, this checks for a Bukkit Zombie instead of isCreature(),
		// and create() casts to EntityZombie on that basis.
		return this.entity.getBukkitEntity() instanceof Zombie;
	}

	@Override
	public PathfinderGoal create() {
		// Casting through Object compiles whatever static type getNMSEntity declares. The type is
		// checked only at run time, and a ClassCastException is thrown if the entity is not an
		// EntityZombie.
		return new ZombieMeleeAttackGoal((EntityZombie)(Object) PathfinderHolder.getNMSEntity(entity));
	}

	protected static class ZombieMeleeAttackGoal extends PathfinderGoalZombieAttack {
		public ZombieMeleeAttackGoal(EntityZombie entity) {
			super(entity, 1.0D, false);
		}
	}
}
