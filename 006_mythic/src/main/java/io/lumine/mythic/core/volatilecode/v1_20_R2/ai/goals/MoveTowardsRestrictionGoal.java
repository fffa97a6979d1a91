/*
 * Wraps the built-in move-towards-restriction goal for creatures. It reads no options from the
 * line config. create() hands the entity's NMS mob straight to that goal.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R2.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R2.ai.PathfinderHolder;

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
        // The speed modifier is fixed at 0.6 because, unlike the block goals, no speed key is read
        // from the line config.
        return new net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal(PathfinderHolder.getNMSEntity(this.entity), 0.6);
    }
}
