/*
 * Wraps the stock PathfinderGoalRandomLookaround so a creature mob can be given it from a config
 * line. It reads no options, and create() builds a new goal from the mob's NMS entity.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R4.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalRandomLookaround;

@MythicAIGoal(name = "randomLookAround", aliases = "lookAround", description = "Randomly look around")
public class RandomLookAroundGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    public RandomLookAroundGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    @Override
    public boolean isValid() {
        // Only creatures pass this check, so create() only ever receives the entity of a mob that
        // passed it.
        return this.entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        return new PathfinderGoalRandomLookaround(PathfinderHolder.getNMSEntity(this.entity));
    }
}
