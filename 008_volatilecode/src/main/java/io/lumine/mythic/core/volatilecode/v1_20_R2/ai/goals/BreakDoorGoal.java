/*
 * Builds the server's own door-breaking goal for a wrapped creature. isValid admits only
 * creatures. create gets the pathfinder mob through PathfinderHolder, turns on door opening when
 * its navigation is ground-based, and hands the mob to the goal.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R2.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R2.ai.PathfinderHolder;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;

@MythicAIGoal(
		name = "breakDoor",
		aliases = {"breakDoors"},
		description = "Break down doors"
		)
public class BreakDoorGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	public BreakDoorGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
	}

	@Override
	public boolean isValid() {
		return entity.isCreature();
	}

	@Override
	public Goal create() {
		
		PathfinderMob nmsEntity = PathfinderHolder.getNMSEntity(entity);
		
		// Only a GroundPathNavigation is changed here; any other navigation type keeps its current
		// door setting.
		if (nmsEntity.L() instanceof GroundPathNavigation groundNav) {
			groundNav.setCanOpenDoors(true);
		}
		
		// The predicate returns true for every input, so it never filters anything out for this
		// goal.
		return new net.minecraft.world.entity.ai.goal.BreakDoorGoal(nmsEntity, d -> true);
	}
}
