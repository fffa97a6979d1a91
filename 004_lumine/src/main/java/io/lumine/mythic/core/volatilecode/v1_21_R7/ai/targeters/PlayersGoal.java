/*
 * Registers the players goal, which accepts only entities whose isCreature() is true and wraps the
 * built-in PathfinderGoalNearestAttackableTarget aimed at EntityHuman.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R7.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalNearestAttackableTarget;
import net.minecraft.world.entity.player.EntityHuman;

@MythicAIGoal(name = "players", aliases = {"player"}, description = "Target nearby players")
public class PlayersGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	public PlayersGoal(AbstractEntity entity, String inputs, MythicLineConfig config) {
		super(entity, inputs, config);
	}

	@Override
	public boolean isValid() {
		// Uses isCreature() where the owner and parent goals use isMob().
		return this.entity.isCreature();
	}

	@Override
	public PathfinderGoal create() {
		// The handle from getNMSEntity is passed straight to the built-in goal, together with
		// EntityHuman.class and true.
		return new PathfinderGoalNearestAttackableTarget<EntityHuman>(PathfinderHolder.getNMSEntity(this.entity), EntityHuman.class, true);
	}
}
