/*
 * Sets up the stock door-breaking goal for creature mobs: before the goal is built, b(true) is
 * called on the mob's navigation when that navigation is a Navigation instance.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalBreakDoor;
import net.minecraft.world.entity.ai.navigation.Navigation;

@MythicAIGoal(name = "breakDoor",
		aliases = "breakDoors",
		description = "Break down doors")
public class BreakDoorGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	public BreakDoorGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
	}
	
	@Override
	public boolean isValid() {
		return this.entity.isCreature();
	}
	
	@Override
	public PathfinderGoal create() {
		EntityCreature nmsEntity = PathfinderHolder.getNMSEntity(entity);
		// Other navigation types are left unchanged.
		if (nmsEntity.N() instanceof Navigation groundNav) groundNav.b(true);
		// The predicate returns true for any argument, so no input value stops the goal.
		return new PathfinderGoalBreakDoor(nmsEntity, (d) -> true);
	}
}
