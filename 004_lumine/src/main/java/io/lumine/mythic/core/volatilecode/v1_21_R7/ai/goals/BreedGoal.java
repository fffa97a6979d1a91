/*
 * Provides the breed AI goal. It reads a speed modifier from the goal's config line and builds a
 * PathfinderGoalBreed for the entity, and isValid() accepts only entities that report themselves
 * as animals.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R7.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalBreed;
import net.minecraft.world.entity.animal.EntityAnimal;

@MythicAIGoal(author = "Robin", name = "breed", description = "LE BREED GOAL, only entities that extends Animal can use this goal")
public class BreedGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private double speedModifier;

    public BreedGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        // The modifier can be set with any of the keys speedmodifier, speed or s, and defaults to
        // 1.0 when none is present.
        this.speedModifier = mlc.getDouble(new String[] { "speedmodifier", "speed", "s" }, 1.0);
    }

    @Override
    public boolean isValid() {
        return this.entity.isAnimal();
    }

    @Override
    public PathfinderGoal create() {
        // The cast to EntityAnimal throws ClassCastException for an NMS entity of any other type,
        // so create() should only run after isValid() has passed.
        return new PathfinderGoalBreed((EntityAnimal) PathfinderHolder.getNMSEntity(this.entity), this.speedModifier);
    }
}
