/*
 * Adds the server's zombie melee attack goal to a mob, without options. isValid() accepts only
 * entities whose Bukkit form is a Zombie, and create() casts the server handle to the server
 * Zombie type before building the goal.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R3.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.Goal;

import org.bukkit.entity.Zombie;

@MythicAIGoal(
	name="zombieAttack",
	aliases= {},
	description="Zombie melee attack"
)
public class ZombieAttackGoal extends WrappedPathfindingGoal implements PathfinderHolder {


	public ZombieAttackGoal(final AbstractEntity entity, final String line, final MythicLineConfig mlc) {
		super(entity, line, mlc);

	}

	@Override
	public boolean isValid() {
		return this.entity.getBukkitEntity() instanceof Zombie;
	}

	@Override
	public Goal create() {
		// The cast throws ClassCastException for a handle of any other type, so this depends on
		// isValid() having passed.
		return new ZombieMeleeAttackGoal((net.minecraft.world.entity.monster.Zombie) PathfinderHolder.getNMSEntity(entity));
	}

	protected static class ZombieMeleeAttackGoal extends net.minecraft.world.entity.ai.goal.ZombieAttackGoal {

		public ZombieMeleeAttackGoal(final net.minecraft.world.entity.monster.Zombie entity) {
			// Passes a fixed speed modifier of 1.0 and false for the base class's boolean flag.
			super(entity, 1.0D, false);
		}

	}
}
