/*
 * Makes a creature turn its head toward nearby players by wrapping the vanilla LookAtPlayerGoal
 * with a configurable range.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_3.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.player.Player;

@MythicAIGoal(name = "lookAtPlayer", aliases = "lookAtPlayers", description = "Float on water")
public class LookAtPlayersGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	private final float range;
	
	public LookAtPlayersGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);

		// The range is in blocks, taken from range, radius or r, and defaults to 5.
		this.range = mlc.getFloat(new String[] {"range", "radius", "r"}, 5);
	}
	
	@Override
	public boolean isValid() {
		return entity.isCreature();
	}
	@Override
	public Goal create() {
		// Limits the goal to Player entities. A probability of 1 starts it whenever a player is
		// within range, instead of on a random roll.
		return new LookAtPlayerGoal(PathfinderHolder.getNMSEntity(entity), Player.class, range, 1);
	}
}
