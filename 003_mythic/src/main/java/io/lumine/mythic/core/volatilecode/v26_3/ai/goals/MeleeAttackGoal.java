/*
 * Gives a creature the vanilla melee attack behaviour. It is tuned by a speed modifier and by
 * whether the mob keeps chasing a target it cannot see.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_3.ai.PathfinderHolder;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

@MythicAIGoal(name = "meleeAttack", aliases = {}, description = "Path to the current target")
public class MeleeAttackGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	// The constructor always replaces these initial values. In particular, followUnseen defaults
	// to false there, not true.
	private double speedModifier = 1F;
	private boolean followingTargetEvenIfNotSeen = true;

	public MeleeAttackGoal(final AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		this.speedModifier = mlc.getDouble(new String[] {"speedmodifier", "speed", "s"}, 1.0);
		this.followingTargetEvenIfNotSeen = mlc.getBoolean(new String[] {"followUnseen", "fu"}, false);
	}

	@Override
	public boolean isValid() {
		// Only creatures are accepted, since the vanilla melee goal needs a pathfinding mob.
		return entity.isCreature();
	}

	@Override
	public Goal create() {
		return new ModifiedMeleeAttackGoal(PathfinderHolder.getNMSEntity(entity), speedModifier, followingTargetEvenIfNotSeen);
	}

	// Forwards its arguments unchanged to the vanilla MeleeAttackGoal and overrides nothing.
	protected static class ModifiedMeleeAttackGoal extends net.minecraft.world.entity.ai.goal.MeleeAttackGoal {

		public ModifiedMeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
			super(mob, speedModifier, followingTargetEvenIfNotSeen);
		}
	}
}
