/*
 * Supplies the AI goal the annotation names breakDoor (alias breakDoors), which hands a creature
 * the vanilla door-breaking goal. It is valid only when the entity is a creature, and create()
 * adjusts ground navigation before building the vanilla goal.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;

@MythicAIGoal(
		name = "breakDoor",
		aliases = {
				"breakDoors"
		},
		description = "Break down doors"
)
public class BreakDoorGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	public BreakDoorGoal(AbstractEntity entity, String name, MythicLineConfig mlc) {
		super(entity, name, mlc);
	}

	@Override
	public boolean isValid() {
		return entity.isCreature();
	}

	@Override
	public Goal create() {
		// When the navigation is ground navigation, setCanOpenDoors(true) is applied before the
		// vanilla goal is built.
		PathfinderMob nmsEntity = PathfinderHolder.getNMSEntity(entity);
		PathNavigation nav = nmsEntity.N();
		// Any other navigation type is left unchanged but still receives the break goal.
		if (nav instanceof GroundPathNavigation) {
			GroundPathNavigation groundNav = (GroundPathNavigation)nav;
			groundNav.setCanOpenDoors(true);
		}
		// The predicate accepts every Difficulty, so door breaking is not limited to any
		// difficulty setting.
		return new net.minecraft.world.entity.ai.goal.BreakDoorGoal(nmsEntity, d -> true);
	}

}
