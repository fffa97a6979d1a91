/*
 * Gives a creature erratic wandering by reusing the vanilla RandomStrollGoal with aggressive
 * settings instead of a custom goal.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_3.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.Goal;

// Generates a random location and repeatedly tries to navigate to it
@MythicAIGoal(name = "horrified", aliases = {}, description = "Run around frantically")
public class HorrifiedGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	public HorrifiedGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
	}
	
	@Override
	public boolean isValid() {
		// Only creatures are accepted, because random strolling needs a pathfinding mob.
		return entity.isCreature();
	}
	@Override
	public Goal create() {
		// The speed modifier 2 doubles the stroll speed. An interval of 1 removes the random wait
		// between strolls, and false skips the check on how long the mob has been idle.
		return new net.minecraft.world.entity.ai.goal.RandomStrollGoal(PathfinderHolder.getNMSEntity(entity), 2, 1, false);
	}
}
