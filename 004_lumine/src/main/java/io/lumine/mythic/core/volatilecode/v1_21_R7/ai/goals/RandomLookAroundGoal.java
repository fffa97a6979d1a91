/*
 * Defines the randomLookAround AI goal, which gives the mob's net.minecraft entity the library's
 * PathfinderGoalRandomLookaround; it reads no settings from the config line and is offered only to
 * entities whose isCreature() is true.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R7.ai.PathfinderHolder;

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

	@Override
	public PathfinderGoal create() {
		// Each call returns a new instance, configured with nothing beyond the entity.
		return new PathfinderGoalRandomLookaround(PathfinderHolder.getNMSEntity(entity));
	}
}
