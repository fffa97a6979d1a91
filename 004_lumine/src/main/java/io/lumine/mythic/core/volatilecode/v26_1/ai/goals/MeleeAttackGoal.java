/*
 * Builds a chase-and-melee goal from two config values, a speed modifier and whether to keep
 * chasing a target out of sight. These are handed to a thin subclass of the vanilla melee goal.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_1.ai.PathfinderHolder;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Makes the mob chase and melee its current target. Validation requires a creature, as create
 * passes the handle to a constructor that expects a PathfinderMob.
 */
@MythicAIGoal(
		name = "meleeAttack", 
		aliases = {}, 
		description = "Path to the current target")
public class MeleeAttackGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	// The constructor always overwrites this, and its default is also 1.0.
	private double speedModifier = 1.0D;
	// The initializer value true is always replaced in the constructor, whose default is false.
	private boolean followingTargetEvenIfNotSeen = true;
	 
    public MeleeAttackGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.speedModifier = mlc.getDouble(new String[]{"speedmodifier", "speed", "s"}, 1.0D);
        // When true, the mob keeps pathing to a target it cannot see. The keys followUnseen and fu
        // are checked.
        this.followingTargetEvenIfNotSeen = mlc.getBoolean(new String[]{"followUnseen", "fu"}, false);
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public Goal create() {
    	return new ModifiedMeleeAttackGoal(PathfinderHolder.getNMSEntity(entity), speedModifier, followingTargetEvenIfNotSeen);
    }

    // Adds no behavior of its own; it only forwards the constructor arguments to the vanilla melee
    // goal.
    protected static class ModifiedMeleeAttackGoal extends net.minecraft.world.entity.ai.goal.MeleeAttackGoal {
		public ModifiedMeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
			super(mob, speedModifier, followingTargetEvenIfNotSeen);
		}
    }
}
