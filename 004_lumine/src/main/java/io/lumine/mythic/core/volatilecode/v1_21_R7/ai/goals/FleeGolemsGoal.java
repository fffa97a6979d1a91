/*
 * Makes a creature flee from iron golems. It builds a PathfinderGoalAvoidTarget for
 * EntityIronGolem from three values read from the config line: a distance, a speed and a safe
 * speed.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R7.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalAvoidTarget;
import net.minecraft.world.entity.animal.golem.EntityIronGolem;

@MythicAIGoal(name = "fleeGolems", aliases = { "runfromGolems" }, description = "Run away from nearby golems")
public class FleeGolemsGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    protected float distance;
    protected double speed;
    protected double safeSpeed;

    public FleeGolemsGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        // The defaults are distance 16, speed 1.2 and safe speed 1.0. The speed default is a float
        // literal widened to double, so an unset speed is stored as 1.2000000476837158.
        distance = mlc.getFloat(new String[] { "distance", "d" }, 16.0f);
        speed = mlc.getDouble(new String[] { "speed", "s" }, 1.2f);
        safeSpeed = mlc.getDouble(new String[] { "safespeed", "ss" }, 1.0);
    }

    @Override
    public boolean isValid() {
        return this.entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        // The arguments go in this order: distance, then safeSpeed, then speed, so safeSpeed comes
        // before speed.
        return new PathfinderGoalAvoidTarget(PathfinderHolder.getNMSEntity(this.entity), EntityIronGolem.class, this.distance, this.safeSpeed, this.speed);
    }
}
