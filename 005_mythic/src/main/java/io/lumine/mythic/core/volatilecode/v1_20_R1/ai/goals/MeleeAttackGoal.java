/*
 * Wraps the vanilla melee attack goal as a configurable AI goal. The constructor reads a speed
 * modifier and a follow-unseen flag from the config line, isValid limits the goal to creature
 * entities, and create builds a new vanilla goal from those two values on each call.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalMeleeAttack;

@MythicAIGoal(
        name = "meleeAttack",
        aliases = {},
        description = "Path to the current target"
)
public class MeleeAttackGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private double speedModifier = 1.0;
    private boolean followingTargetEvenIfNotSeen = true;

    public MeleeAttackGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        // The defaults of 1.0 and true equal the field initialisers, so a line without these keys
        // changes neither value.
        this.speedModifier = mlc.getDouble(new String[]{"speedmodifier", "speed", "s"}, 1.0);
        this.followingTargetEvenIfNotSeen = mlc.getBoolean(new String[]{"followUnseen", "fu"}, true);
    }

    @Override
    public boolean isValid() {
        return this.entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        return new PathfinderGoalMeleeAttack(PathfinderHolder.getNMSEntity(entity), this.speedModifier, this.followingTargetEvenIfNotSeen);
    }
}
