/*
 * Registers the players AI goal, which gives a creature the game's stock nearest-attackable-target
 * goal aimed at the EntityHuman class. No state is kept here, and each create() call builds a new
 * goal from the entity's game handle.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalNearestAttackableTarget;
import net.minecraft.world.entity.player.EntityHuman;

@MythicAIGoal(
        name = "players",
        aliases = "player",
        description = "Target nearby players"
)
public class PlayersGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    public PlayersGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    @Override
    public boolean isValid() {
        // Uses isCreature(), a different test from the isMob() check in the parent-target goals.
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        // Passes true as the third argument, where the villager goal passes false.
        return new PathfinderGoalNearestAttackableTarget(PathfinderHolder.getNMSEntity(entity), EntityHuman.class, true);
    }
}
