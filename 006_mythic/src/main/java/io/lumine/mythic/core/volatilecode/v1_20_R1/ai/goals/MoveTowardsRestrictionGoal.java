/*
 * Registers a moveTowardsRestriction goal for creatures that wraps the game's
 * MoveTowardsRestrictionGoal, reading no options from the config line.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@MythicAIGoal(name = "moveTowardsRestriction", description = "Move back towards a mob's designated restriction area")
public class MoveTowardsRestrictionGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    public MoveTowardsRestrictionGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        // The speed modifier is fixed at 0.6 and cannot be changed from the config line.
        return new net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal(PathfinderHolder.getNMSEntity(this.entity), 0.6);
    }

}
