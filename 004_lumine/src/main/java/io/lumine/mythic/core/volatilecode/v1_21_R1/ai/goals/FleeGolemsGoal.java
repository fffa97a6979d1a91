/*
 * Makes a creature avoid iron golems by passing a configured distance and two speeds to the stock
 * avoid-target goal.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalAvoidTarget;
import net.minecraft.world.entity.animal.EntityIronGolem;

@MythicAIGoal(
    name = "fleeGolems",
    aliases = "runfromGolems",
    description = "Run away from nearby golems")
public class FleeGolemsGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    /**
     * Avoidance distance, read from distance or d, with a default of 16.
     */
    protected float distance;
    protected double speed;
    protected double safeSpeed;

    public FleeGolemsGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.distance = mlc.getFloat(new String[] {"distance", "d"}, 16F);
        // The default is the float literal 1.2F widened to double, so the stored value is about
        // 1.2000000476837158 rather than exactly 1.2.
        this.speed = mlc.getDouble(new String[] {"speed", "s"}, 1.2F);
        this.safeSpeed = mlc.getDouble(new String[] {"safespeed", "ss"}, 1.0F);
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        // safeSpeed is passed before speed, so with the defaults the stock constructor receives
        // 1.0 and then about 1.2.
        return new PathfinderGoalAvoidTarget(PathfinderHolder.getNMSEntity(entity), EntityIronGolem.class, distance, safeSpeed, speed); 
    }
}
