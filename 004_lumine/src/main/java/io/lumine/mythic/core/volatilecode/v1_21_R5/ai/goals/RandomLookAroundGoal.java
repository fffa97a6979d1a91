/*
 * Registers a goal with no options that hands the mob to the stock PathfinderGoalRandomLookaround.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R5.ai.PathfinderHolder;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalRandomLookaround;

@MythicAIGoal(
	name = "randomLookAround",
	aliases = {"lookAround"},
	description = "Randomly look around"	
)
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
        // The mob is taken as an EntityInsentient, the type the stock goal's constructor accepts.
        EntityInsentient mob = PathfinderHolder.getNMSEntity(entity);
        return new PathfinderGoalRandomLookaround(mob);
    }
}
