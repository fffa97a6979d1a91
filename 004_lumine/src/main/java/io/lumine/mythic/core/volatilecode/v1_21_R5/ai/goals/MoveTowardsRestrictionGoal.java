/*
 * Registers a goal with no configurable options that hands a creature to
 * PathfinderGoalMoveTowardsRestriction with a fixed speed value of 0.6.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R5.ai.PathfinderHolder;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalMoveTowardsRestriction;

@MythicAIGoal(
	name = "moveTowardsRestriction",
	description = "Move back towards a mob's designated restriction area"	
)
public class MoveTowardsRestrictionGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    public MoveTowardsRestrictionGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    @Override
    public boolean isValid() {
        // The creature check matters because create() passes the mob to a constructor that takes
        // an EntityCreature.
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        EntityCreature mob = PathfinderHolder.getNMSEntity(entity);
        // The 0.6 is fixed here; the line config given to the constructor plays no part in it.
        return new PathfinderGoalMoveTowardsRestriction(mob, 0.6);
    }
}
