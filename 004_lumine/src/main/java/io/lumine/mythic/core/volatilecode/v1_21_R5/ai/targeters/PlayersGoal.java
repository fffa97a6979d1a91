/*
 * Registers a target goal that wraps the vanilla PathfinderGoalNearestAttackableTarget, restricted
 * to EntityHuman targets, for the mob's NMS entity.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R5.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalNearestAttackableTarget;
import net.minecraft.world.entity.player.EntityHuman;

@MythicAIGoal(name = "players", aliases = { "player" }, description = "Target nearby players")
public class PlayersGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	
	public PlayersGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
	}

    @Override
    public boolean isValid() {
        // Gated on isCreature() rather than the isMob() check that the owner and parent goals use.
        return entity.isCreature();
    }

	@Override
	public PathfinderGoal create() {
		// Each create() call builds a new vanilla goal instance against the NMS entity from
		// PathfinderHolder, with EntityHuman.class as the target type.
		return new PathfinderGoalNearestAttackableTarget<>(PathfinderHolder.getNMSEntity(entity), EntityHuman.class, true);
	}

}
