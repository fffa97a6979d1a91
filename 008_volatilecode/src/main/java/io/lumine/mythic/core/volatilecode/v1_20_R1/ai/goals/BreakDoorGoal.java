/*
 * Registers a breakDoor AI goal that lets a creature open and break doors by wrapping the game's
 * own BreakDoorGoal. isValid limits it to creatures; create fetches the PathfinderMob through
 * PathfinderHolder, enables door opening on ground navigation and returns the game goal.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;

@MythicAIGoal(
		name = "breakDoor",
		aliases = "breakDoors",
		description = "Break down doors"
		)
public class BreakDoorGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	public BreakDoorGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
	}

	@Override
	public boolean isValid() {
		return this.entity.isCreature();
	}

	@Override
	public Goal create() {
		PathfinderMob nmsEntity = PathfinderHolder.getNMSEntity(this.entity);
		// Door opening is set only on ground navigation; other navigation types are left as they are.
		if (nmsEntity.J() instanceof GroundPathNavigation groundNav) {
			groundNav.setCanOpenDoors(true);
		}
		// The difficulty predicate always returns true, so breaking is allowed at every
		// difficulty.
		return new net.minecraft.world.entity.ai.goal.BreakDoorGoal(nmsEntity, (difficulty) -> {
			return true;
		});
	}
}
