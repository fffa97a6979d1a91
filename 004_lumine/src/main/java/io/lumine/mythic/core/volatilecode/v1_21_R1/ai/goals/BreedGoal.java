/*
 * Gives animal entities the stock breed goal, using a movement speed read from the config line.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalBreed;
import net.minecraft.world.entity.animal.EntityAnimal;

@MythicAIGoal(
    author = "Jordan Sample",
    name = "breed",
    description = "LE BREED GOAL, only entities that extends Animal can use this goal")
public class BreedGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	
    /**
     * Speed passed to the breed goal, read from speedmodifier, speed or s, with a default of 1.
     */
    private double speedModifier;
    
    public BreedGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.speedModifier = mlc.getDouble(new String[] {"speedmodifier", "speed", "s"}, 1D);
    }

    @Override
    public boolean isValid() {
        return this.entity.isAnimal();
    }

    @Override
    public PathfinderGoal create() {
        // The cast to EntityAnimal holds only for animals, which is what isValid checks; calling
        // create on a non-animal would throw ClassCastException.
        return new PathfinderGoalBreed((EntityAnimal) PathfinderHolder.getNMSEntity(this.entity), this.speedModifier);
    }
    
}
