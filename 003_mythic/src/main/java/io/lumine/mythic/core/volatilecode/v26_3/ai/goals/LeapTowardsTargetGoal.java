/*
 * Lets a creature jump at its current target through the vanilla LeapAtTargetGoal, with the jump
 * strength taken from configuration.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_3.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;

/**
 * Jumps towards the target.
 */
@MythicAIGoal(name = "leapTowardsTarget", aliases = "leapAtTarget", description = "Leap towards the target")
public class LeapTowardsTargetGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	protected float speed;

	public LeapTowardsTargetGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		// The value is read as a double and narrowed to float, since LeapAtTargetGoal takes a
		// float. It becomes the upward velocity of the leap and defaults to 1.2.
		this.speed = (float) mlc.getDouble(new String[] {"speed", "s"}, 1.2F);

	}
	
	@Override
	public boolean isValid() {
		// Only creatures are accepted, since the vanilla leap goal is built on the NMS entity.
		return entity.isCreature();
	}
	@Override
	public Goal create() {
		return new LeapAtTargetGoal(PathfinderHolder.getNMSEntity(entity), speed);
	}
}
