/*
 * Registers a meleeAttack AI goal that gives the wrapped entity a PathfinderGoalMeleeAttack
 * configured from its goal line. The constructor reads the two settings, isValid limits the goal
 * to entities reporting isCreature, and create passes the converted entity and both settings to
 * the game goal.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_19_R3.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalMeleeAttack;

@MythicAIGoal(name = "meleeAttack", aliases = {},
description = "Path to the current target")
public class MeleeAttackGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	
	private double speedModifier = 1.0D;
	private boolean followingTargetEvenIfNotSeen = true;
	
	public MeleeAttackGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity,line,mlc);
		// Accepts speedmodifier, speed or s, defaulting to 1.0; followUnseen or fu defaults to
		// true.
		this.speedModifier = mlc.getDouble(new String[] {"speedmodifier","speed","s"},1.0D);
		this.followingTargetEvenIfNotSeen = mlc.getBoolean(new String[] {"followUnseen","fu"},true);
	}
	
	@Override
	public boolean isValid() {
		return entity.isCreature();
	}

	@Override
	public PathfinderGoal create() {
		return new PathfinderGoalMeleeAttack(PathfinderHolder.getNMSEntity(entity), this.speedModifier, followingTargetEvenIfNotSeen);
	}

}
