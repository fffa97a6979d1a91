/*
 * Adds the vanilla goal that walks a mob back toward its restriction area. It has no options of
 * its own, and it applies only to creature entities.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_1.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.Goal;

@MythicAIGoal(
        name = "moveTowardsRestriction",
        description = "Move back towards a mob's designated restriction area"
)
public class MoveTowardsRestrictionGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    public MoveTowardsRestrictionGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    public boolean isValid() {
        return this.entity.isCreature();
    }

    public Goal create() {
        // The speed modifier is fixed at 0.6 and cannot be set from config.
        return new net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal(PathfinderHolder.getNMSEntity(this.entity), 0.6);
    }
}
