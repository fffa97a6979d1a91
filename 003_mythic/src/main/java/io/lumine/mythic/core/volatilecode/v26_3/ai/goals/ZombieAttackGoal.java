/*
 * Gives a Mythic mob the game's zombie melee attack goal. The goal is accepted only when the
 * Bukkit entity is a Zombie, so the cast to the server-side zombie type in create() holds.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_3.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.Goal;

import org.bukkit.entity.Zombie;

@MythicAIGoal(name = "zombieAttack", aliases = {}, description = "Zombie melee attack")
public class ZombieAttackGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	public ZombieAttackGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
	}

	@Override
	public boolean isValid() {
		// instanceof also accepts Bukkit subtypes of Zombie.
		return this.entity.getBukkitEntity() instanceof Zombie;
	}

	@Override
	public Goal create() {
		// isValid() guarantees the entity is a zombie
		return new ZombieMeleeAttackGoal((net.minecraft.world.entity.monster.zombie.Zombie) PathfinderHolder.getNMSEntity(entity));
	}

	/**
	 * Simple subclass to set access modifiers to the nms subclass
	 */
	protected static class ZombieMeleeAttackGoal extends net.minecraft.world.entity.ai.goal.ZombieAttackGoal {

		public ZombieMeleeAttackGoal(net.minecraft.world.entity.monster.zombie.Zombie entity) {
			// Speed modifier 1.0; false tells the base melee goal not to keep pursuing a target it
			// cannot see.
			super(entity, 1.0D, false);
		}

	}
}
