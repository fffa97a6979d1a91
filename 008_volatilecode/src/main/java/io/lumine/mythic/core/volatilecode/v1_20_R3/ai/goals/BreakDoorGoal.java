/*
 * Registers a breakDoor AI goal for creature entities; it builds Minecraft's BreakDoorGoal for the
 * mob's PathfinderMob handle. create() first adjusts the navigation returned by N(), then
 * constructs the vanilla goal.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R3.ai.PathfinderHolder;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;

@MythicAIGoal(name = "breakDoor", aliases = "breakDoors", description = "Break down doors")
public class BreakDoorGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	public BreakDoorGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
	}
	
	@Override
	public boolean isValid() {
		// Only entities that report isCreature() qualify.
		return entity.isCreature();
	}

	@Override
	public Goal create() {
		// Ground navigation gets door opening switched on. Other navigation types are left unchanged.
		PathfinderMob nmsEntity = PathfinderHolder.getNMSEntity(entity);
		
		PathNavigation navigation = nmsEntity.N();
		if (navigation instanceof GroundPathNavigation groundNav) {
			groundNav.setCanOpenDoors(true);
		}

		// The lambda returns true for every input, so this predicate accepts any value it is
		// given.
		return new net.minecraft.world.entity.ai.goal.BreakDoorGoal( nmsEntity, (d) -> true);
	}

}
