/*
 * Wraps the library random look-around goal for creature mobs; the config line is passed to the
 * superclass and otherwise unused.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalRandomLookaround;

@MythicAIGoal(name = "randomLookAround", aliases = { "lookAround" }, description = "Randomly look around")
public class RandomLookAroundGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	public RandomLookAroundGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
	}

	@Override
	public boolean isValid() {
		return this.entity.isCreature();
	}
	
	public PathfinderGoal create() {
		// The goal gets only the NMS entity, so there is nothing to configure.
		return new PathfinderGoalRandomLookaround(PathfinderHolder.getNMSEntity(this.entity));
	}
}
