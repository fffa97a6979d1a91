/*
 * Gives a creature the stock leap-at-target goal, using one float value read from the config line.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalLeapAtTarget;

@MythicAIGoal(
    name = "leapTowardsTarget",
    aliases = "leapAtTarget",
    description = "Leap towards the target")
public class LeapTowardsTargetGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    protected float speed;

    public LeapTowardsTargetGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        // The value is read as a double and narrowed to float for the stock constructor; the
        // default 1.2F comes back unchanged as 1.2F.
        this.speed = (float) mlc.getDouble(new String[] {"speed", "s"}, 1.2F);
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        return new PathfinderGoalLeapAtTarget(PathfinderHolder.getNMSEntity(entity), speed);
    }
}
