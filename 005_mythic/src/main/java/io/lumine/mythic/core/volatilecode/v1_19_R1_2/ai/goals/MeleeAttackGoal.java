/*
 * Exposes the server's built-in melee attack goal as a configurable AI goal named meleeAttack. The
 * constructor reads a speed modifier and a follow-unseen flag from the goal's config line, isValid
 * limits the goal to creature entities, and create builds a new server goal from the stored values
 * each time it is called.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R1_2.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_19_R1_2.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalMeleeAttack;

@MythicAIGoal(name = "meleeAttack", aliases = {}, description = "Path to the current target")
public class MeleeAttackGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	private double speedModifier = 1;
	private boolean followingTargetEvenIfNotSeen = true;

	public MeleeAttackGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);

		// Any of the keys speedmodifier, speed or s sets the speed, with 1 when none is given;
		// followUnseen or fu defaults to true.
		this.speedModifier = mlc.getDouble(new String[] { "speedmodifier", "speed", "s" }, 1d);
		this.followingTargetEvenIfNotSeen = mlc.getBoolean(new String[] { "followUnseen", "fu" }, true);
	}

	@Override
	public boolean isValid() {
		return this.entity.isCreature();
	}

	@Override
	public PathfinderGoal create() {
		return new PathfinderGoalMeleeAttack(PathfinderHolder.getNMSEntity(this.entity),
				this.speedModifier,
				this.followingTargetEvenIfNotSeen
		);
	}

}
