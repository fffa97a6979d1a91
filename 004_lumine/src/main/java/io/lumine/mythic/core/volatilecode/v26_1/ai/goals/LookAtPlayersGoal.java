/*
 * Makes a creature turn its head toward nearby players using the vanilla look goal. The range
 * comes from the config line.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_1.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.player.Player;

@MythicAIGoal(
		name = "lookAtPlayer", 
		aliases = "lookAtPlayers", 
		description = "Float on water")
public class LookAtPlayersGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private final float range;
	
    public LookAtPlayersGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
    	// The keys range, radius and r are checked, and the default is 5 blocks.
    	this.range = mlc.getFloat(new String[]{"range", "radius", "r"}, 5);
	}

	@Override
	public boolean isValid() {
		return entity.isCreature();
	}

	@Override
	public Goal create() {
		// A probability of 1.0 lets the goal start whenever a player is within range, rather than
		// on a random share of checks.
		return new LookAtPlayerGoal(PathfinderHolder.getNMSEntity(entity), Player.class, range, 1.0f);
	}
	
}
