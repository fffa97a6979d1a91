/*
 * Registers a randomLookAround goal, alias lookAround, for creatures that wraps the game's
 * RandomLookAroundGoal with no configurable options.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@MythicAIGoal(name = "randomLookAround", aliases = "lookAround", description = "Randomly look around")
public class RandomLookAroundGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    public RandomLookAroundGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        // The game-side mob from PathfinderHolder is passed straight to the built-in goal, with
        // nothing read from the config line.
        return new net.minecraft.world.entity.ai.goal.RandomLookAroundGoal(PathfinderHolder.getNMSEntity(this.entity));
    }
}
