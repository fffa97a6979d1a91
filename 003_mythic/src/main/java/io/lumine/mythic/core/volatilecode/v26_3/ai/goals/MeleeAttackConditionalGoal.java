/*
 * Provides melee attacks that run only while Mythic skill conditions hold. The constructor parses
 * two condition lists: one tested against the target and one tested against the mob itself. The
 * inner ConditionalMeleeAttackGoal adds this check to both canUse and canContinueToUse of the
 * vanilla melee goal. As a result, an attack never starts while a condition fails, and an ongoing
 * chase stops as soon as one fails.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_3.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

@MythicAIGoal(name = "meleeAttackConditional", aliases = "meleeAttackCond", description = "Melee attack the current target while it matches the given conditions")
public class MeleeAttackConditionalGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	private double speedModifier;
	private boolean followingTargetEvenIfNotSeen;
	protected List<SkillCondition> targetConditions = null;
	protected List<SkillCondition> mobConditions = null;

	public MeleeAttackConditionalGoal(final AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		this.speedModifier = mlc.getDouble(new String[] {"speedmodifier", "speed", "s"}, 1.0);
		// followUnseen/fu lets the mob keep chasing a target it cannot see. It defaults to false.
		this.followingTargetEvenIfNotSeen = mlc.getBoolean(new String[] {"followUnseen", "fu"}, false);
		String targetConditionString = mlc.getString(new String[] {"targetconditions", "conditions", "cond", "c"},"null");
		if (targetConditionString != null)
			this.targetConditions = this.getPlugin().getSkillManager().getConditions(targetConditionString);
		String mobConditionString = mlc.getString(new String[] {"mobconditions", "mconditions", "mcond", "mc"},"null");
		if (mobConditionString != null)
			this.mobConditions = this.getPlugin().getSkillManager().getConditions(mobConditionString);

	}

	@Override
	public boolean isValid() {
		return entity.isCreature();
	}

	@Override
	public Goal create() {
		return new ConditionalMeleeAttackGoal(PathfinderHolder.getNMSEntity(entity), speedModifier, followingTargetEvenIfNotSeen);
	}

	/**
	 * This is an inner, non-static class so that evaluateConditions can read the outer entity and
	 * both condition lists.
	 */
	public class ConditionalMeleeAttackGoal extends net.minecraft.world.entity.ai.goal.MeleeAttackGoal {

		public ConditionalMeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
			super(mob, speedModifier, followingTargetEvenIfNotSeen);
		}
		
		@Override
		public boolean canUse() {
			return super.canUse() && evaluateConditions();
		}
		
		@Override
		public boolean canContinueToUse() {
			return super.canContinueToUse() && evaluateConditions();
		}
		
		/**
		 * With both lists null, the goal behaves like plain melee. Otherwise a target is required,
		 * every target condition must pass for the mob and target pair, and then every mob
		 * condition must pass for the mob alone. Checking stops at the first failure.
		 */
		private boolean evaluateConditions() {
			if (targetConditions == null && mobConditions == null)
				return true;
			try {
				final AbstractEntity target = entity.getTarget();
				if (target == null)
					return false;
				if (targetConditions != null) {
					for (SkillCondition cond : targetConditions) {
						if (!cond.evaluateToEntity(entity, target))
							return false;
					}
				}
				if (mobConditions != null) {
					for (SkillCondition cond : mobConditions) {
						if (!cond.evaluateEntity(entity))
							return false;
					}
				}
				return true;
			}catch(Exception | Error ex) {
				ex.printStackTrace();
			}
			return true;
		}
	}
}
