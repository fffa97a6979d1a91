/*
 * Wraps vanilla breeding behaviour for entities that are animals. The configured speed modifier is
 * passed straight to the vanilla goal when create() runs.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_3.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.Animal;

@MythicAIGoal(
        author = "Jordan",
        name = "breed",
        description = "LE BREED GOAL, only entities that extends Animal can use this goal"
)
public class BreedGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    /**
     * Movement speed multiplier used while seeking a mate; it defaults to 1.0.
     */
    private double speedModifier;

    public BreedGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        this.speedModifier = mlc.getDouble(new String[]{"speedmodifier", "speed", "s"}, 1.0D);
    }

    @Override
    public boolean isValid() {
        // Guards create(), whose cast to Animal would otherwise fail for non-animal mobs.
        return entity.isAnimal();
    }

    @Override
    public Goal create() {
        // The cast through Object always compiles, but it throws ClassCastException at runtime if
        // the handle is not an Animal.
        return new net.minecraft.world.entity.ai.goal.BreedGoal((Animal)(Object) PathfinderHolder.getNMSEntity(entity), this.speedModifier);
    }

}
