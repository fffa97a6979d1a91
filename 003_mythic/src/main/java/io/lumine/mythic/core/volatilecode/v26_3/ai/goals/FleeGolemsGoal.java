/*
 * Makes a creature run from nearby iron golems. It hands the configured distance and speeds to the
 * vanilla AvoidEntityGoal, restricted to the IronGolem class.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_3.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.golem.IronGolem;

/**
 * Run from iron Golems
 */
@MythicAIGoal(name = "fleeGolems", aliases = "runfromGolems", description = "Run away from nearby golems")
public class FleeGolemsGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	// The distance to stand from target
	protected float distance;

	// Speed settings
	protected double speed;
	protected double safeSpeed;

	public FleeGolemsGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);

		// The defaults are a 16-block flee distance, speed 1.2 and safeSpeed 1.0. They are read
		// from the options distance/d, speed/s and safespeed/ss.
		this.distance = mlc.getFloat(new String[] {"distance", "d"}, 16f);
		this.speed = mlc.getDouble(new String[] {"speed", "s"}, 1.2F);
		this.safeSpeed = mlc.getDouble(new String[] {"safespeed", "ss"}, 1.0D);
	}


	@Override
	public boolean isValid() {
		// AvoidEntityGoal needs a pathfinding mob, so entities that are not creatures are rejected
		// here.
		return entity.isCreature();
	}

	@Override
	public Goal create() {
		// safeSpeed goes before speed to follow AvoidEntityGoal's order: the walk speed modifier
		// first, then the sprint speed modifier.
		return new AvoidEntityGoal(PathfinderHolder.getNMSEntity(entity), IronGolem.class, distance, safeSpeed, speed);
	}
}
