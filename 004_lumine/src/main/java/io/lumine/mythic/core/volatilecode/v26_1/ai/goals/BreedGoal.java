/*
 * Wraps the vanilla breed goal for animal entities and passes it a speed modifier read from the
 * config line.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_1.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.Animal;

@MythicAIGoal(
		author = "Jordan", 
		name = "breed", 
		description = "LE BREED GOAL, only entities that extends Animal can use this goal")
public class BreedGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private double speedModifier;

    public BreedGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        // The keys speedmodifier, speed and s are checked for the value. The default 1.0 leaves
        // the mob's movement speed unscaled while it moves toward a partner.
        this.speedModifier = mlc.getDouble(new String[]{"speedmodifier", "speed", "s"}, 1.0D);
    }
    
    @Override
    public boolean isValid() {
        return this.entity.isAnimal();
    }
    
    @Override
    public Goal create() {
        // The cast to Animal relies on isValid having admitted only animals.
        return new net.minecraft.world.entity.ai.goal.BreedGoal((Animal)PathfinderHolder.getNMSEntity(this.entity), speedModifier);
    }
}
