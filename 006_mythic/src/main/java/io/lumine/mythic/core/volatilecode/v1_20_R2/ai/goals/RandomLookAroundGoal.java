/*
 * Wraps the built-in random look-around goal for creatures. It reads no options from the line
 * config. create() passes the entity's NMS mob directly to that goal.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R2.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R2.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.Goal;

@MythicAIGoal(
        name = "randomLookAround",
        aliases = {"lookAround"},
        description = "Randomly look around"
)
public class RandomLookAroundGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    public RandomLookAroundGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    public boolean isValid() {
        // Any creature qualifies; the check does not look at the entity type beyond that.
        return this.entity.isCreature();
    }

    public Goal create() {
        return new net.minecraft.world.entity.ai.goal.RandomLookAroundGoal(PathfinderHolder.getNMSEntity(this.entity));
    }
}
