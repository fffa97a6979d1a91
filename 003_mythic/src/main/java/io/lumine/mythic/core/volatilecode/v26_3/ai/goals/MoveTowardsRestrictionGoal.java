/*
 * Wraps the game's built-in move-towards-restriction goal for mobs that are creatures, so a Mythic
 * AI line can send a mob back toward its restriction area. No options are read from the line;
 * create() always builds the goal with a fixed speed modifier of 0.6.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_3.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.Goal;

@MythicAIGoal(name = "moveTowardsRestriction", description = "Move back towards a mob's designated restriction area")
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
		return new net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal(PathfinderHolder.getNMSEntity(entity), 0.6D);
	}
}
