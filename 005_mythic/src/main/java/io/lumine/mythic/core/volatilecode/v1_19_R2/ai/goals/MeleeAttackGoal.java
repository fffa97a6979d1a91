/*
 * Registers an AI goal called meleeAttack that works only on creature entities and wraps the
 * server's own melee-attack pathfinder goal. Two settings from the mob's config line feed that
 * goal: a speed modifier and a flag for chasing targets it cannot see.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R2.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_19_R2.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalMeleeAttack;

@MythicAIGoal(name = "meleeAttack",
		aliases = {},
		description = "Path to the current target")
public class MeleeAttackGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	private double speedModifier = 1.0D;
	private boolean followingTargetEvenIfNotSeen = true;

	public MeleeAttackGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		// The keys speedmodifier, speed or s set the speed, and followUnseen or fu set the chase
		// flag. The defaults of 1.0 and true match the field initialisers.
		speedModifier = mlc.getDouble(new String[] { "speedmodifier", "speed", "s" }, 1d);
		followingTargetEvenIfNotSeen = mlc.getBoolean(new String[] { "followUnseen", "fu" }, true);
	}

	@Override
	public boolean isValid() {
		// Only creatures qualify, because create() hands the entity straight to the server's
		// melee-attack goal.
		return entity.isCreature();
	}

	@Override
	public PathfinderGoal create() {
		return new PathfinderGoalMeleeAttack(PathfinderHolder.getNMSEntity(entity), speedModifier, followingTargetEvenIfNotSeen);
	}

}
