/*
 * Makes a creature wander at double speed by reusing the vanilla random stroll goal with fixed
 * arguments. Nothing is read from the config line.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_1.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.Goal;

@MythicAIGoal(
		name = "horrified", 
		aliases = {}, 
		description = "Run around frantically")
public class HorrifiedGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    public HorrifiedGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public Goal create() {
        // A speed modifier of 2 doubles walking speed. An interval of 1 lets a new stroll start at
        // every check, and false skips the idle-time check, so the mob keeps moving.
        return new net.minecraft.world.entity.ai.goal.RandomStrollGoal(PathfinderHolder.getNMSEntity(entity), 2, 1, false);
    }
}
