/*
 * Makes a creature run from nearby wolves using the vanilla avoid goal. The range and two speed
 * modifiers are read from the config line.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_1.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.wolf.Wolf;

@MythicAIGoal(
		name = "fleeWolf", 
		aliases = "runfromwolves", 
		description = "Run away from nearby wolves")
public class FleeWolfGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	
    protected float distance;
    protected double speed;
    protected double safeSpeed;
    
    public FleeWolfGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        // The default is 6 blocks, the range within which a wolf is noticed.
        this.distance = mlc.getFloat(new String[]{"distance", "d"}, 6);
        // The default is the float 1.2 widened to double. It is passed as the sprint modifier.
        this.speed = mlc.getDouble(new String[]{"speed", "s"}, 1.2000000476837158D);
        this.safeSpeed = mlc.getDouble(new String[]{"safespeed", "ss"}, 1.0D);
    }
    
    @Override
    public boolean isValid() {
        return this.entity.isCreature();
    }
    
    @Override
    public Goal create() {
        // The argument order is range, walking modifier, sprint modifier, so safeSpeed is given
        // before speed.
        return new AvoidEntityGoal<>(PathfinderHolder.getNMSEntity(this.entity), Wolf.class, distance, safeSpeed, speed);
    }
	
	
}
