/*
 * Makes a creature run around frantically. It returns a PathfinderGoalRandomStroll with fixed
 * arguments and reads nothing from the config line.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R7.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalRandomStroll;

@MythicAIGoal(name = "horrified", aliases = {}, description = "Run around frantically")
public class HorrifiedGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    public HorrifiedGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    @Override
    public boolean isValid() {
        return this.entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        // The arguments 2.0, 1 and false are hard-coded, so every mob that uses this goal gets
        // identical stroll settings, whatever its config line says.
        return new PathfinderGoalRandomStroll(PathfinderHolder.getNMSEntity(this.entity), 2.0, 1, false);
    }


}
