/*
 * Makes a creature run from nearby wolves. It uses the vanilla AvoidEntityGoal restricted to the
 * Wolf class, with a shorter default distance than the golem variant.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_3.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.wolf.Wolf;

/**
 * Run from wolves
 */
@MythicAIGoal(name = "fleeWolf", aliases = "runfromwolves", description = "Run away from nearby wolves")
public class FleeWolfGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	// The distance to stand from target
	protected float distance;

	// Speed settings
	protected double speed;
	protected double safeSpeed;

	public FleeWolfGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);

		// The default flee distance is 6 blocks. Speed defaults to 1.2 and safeSpeed to 1.0.
		this.distance = mlc.getFloat(new String[] {"distance", "d"}, 6f);
		this.speed = mlc.getDouble(new String[] {"speed", "s"}, 1.2F);
		this.safeSpeed = mlc.getDouble(new String[] {"safespeed", "ss"}, 1.0D);
	}


	@Override
	public boolean isValid() {
		// Only creatures qualify, since the vanilla avoid goal works on pathfinding mobs.
		return entity.isCreature();
	}

	@Override
	public Goal create() {
		// safeSpeed is the walk modifier and speed the sprint modifier, in the parameter order
		// AvoidEntityGoal expects.
		return new AvoidEntityGoal(PathfinderHolder.getNMSEntity(entity), Wolf.class, distance, safeSpeed, speed);
	}
}
