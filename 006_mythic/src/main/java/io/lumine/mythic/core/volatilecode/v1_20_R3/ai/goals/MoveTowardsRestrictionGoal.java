/*
 * Adds the server's MoveTowardsRestrictionGoal to a creature without reading any options. The
 * speed modifier is fixed at 0.6 in create(), and isValid() limits the goal to entities whose
 * isCreature() is true.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R3.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.Goal;

@MythicAIGoal(
		name = "moveTowardsRestriction",
		description = "Move back towards a mob's designated restriction area"
)
public class MoveTowardsRestrictionGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	public MoveTowardsRestrictionGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
	}

	@Override
	public boolean isValid() {
		return this.entity.isCreature();
	}

	@Override
	public Goal create() {
		// Each call builds a new server goal bound to the entity's current handle.
		return new net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal(PathfinderHolder.getNMSEntity(entity), 0.6D);
	}


}
