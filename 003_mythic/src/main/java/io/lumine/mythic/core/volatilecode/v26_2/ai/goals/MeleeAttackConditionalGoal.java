/*
 * Wraps the vanilla melee attack goal so a mob only starts or keeps attacking while configured
 * skill conditions hold. The constructor reads speed, follow-unseen and two condition strings;
 * create() builds the inner goal around the mob's native entity, and that goal adds a condition
 * check after each vanilla check. Target conditions test the wrapped entity against its current
 * target, mob conditions test the wrapped entity alone.
 */
package io.lumine.mythic.core.volatilecode.v26_2.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_2.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

@MythicAIGoal(
		name = "meleeAttackConditional",
		aliases = "meleeAttackCond",
		description = "Melee attack the current target while it matches the given conditions"
)
public class MeleeAttackConditionalGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	private double speedModifier;
	private boolean followingTargetEvenIfNotSeen;
	protected List<SkillCondition> targetConditions = null;
	protected List<SkillCondition> mobConditions = null;

	public MeleeAttackConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);

		// Speed defaults to 1 and followUnseen to false; both go straight into the vanilla goal's
		// constructor in create().
		speedModifier = mlc.getDouble(new String[] { "speedmodifier", "speed", "s" }, 1D);
		followingTargetEvenIfNotSeen = mlc.getBoolean(new String[] { "followUnseen", "fu" }, false);

		String targetConditionString = mlc.getString(new String[] { "targetconditions", "conditions", "cond", "c" }, "null");
		if (targetConditionString != null) {
			targetConditions = getPlugin().getSkillManager().getConditions(targetConditionString);
		}

		String mobConditionString = mlc.getString(new String[] { "mobconditions", "mconditions", "mcond", "mc" }, "null");
		if (mobConditionString != null) {
			mobConditions = getPlugin().getSkillManager().getConditions(mobConditionString);
		}
	}

	@Override
	public boolean isValid() {
		return entity.isCreature();
	}

	@Override
	public Goal create() {
		return new ConditionalMeleeAttackGoal(PathfinderHolder.getNMSEntity(entity), speedModifier, followingTargetEvenIfNotSeen);
	}

	public class ConditionalMeleeAttackGoal extends net.minecraft.world.entity.ai.goal.MeleeAttackGoal {

		public ConditionalMeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
			super(mob, speedModifier, followingTargetEvenIfNotSeen);
		}

		@Override
		public boolean canUse() {
			// The vanilla check runs first, so conditions are evaluated only when the mob would
			// otherwise start attacking.
			return super.canUse() && evaluateConditions();
		}

		@Override
		public boolean canContinueToUse() {
			// Re-checked while attacking, so the attack ends as soon as a condition fails
			// mid-fight.
			return super.canContinueToUse() && evaluateConditions();
		}

		private boolean evaluateConditions() {
			// With no lists the goal acts like plain melee and needs no target here; once any list
			// exists, a missing target fails the check. Target conditions run before mob
			// conditions, stopping at the first false, and any exception or error is printed and
			// treated as a pass.
			if (targetConditions == null && mobConditions == null) return true;
			try {
				AbstractEntity target = entity.getTarget();
				if (target == null) return false;
				if (targetConditions != null) {
					for (SkillCondition cond : targetConditions) {
						if (!cond.evaluateToEntity(entity, target)) {
							return false;
						}
					}
				}
				if (mobConditions != null) {
					for (SkillCondition cond : mobConditions) {
						if (!cond.evaluateEntity(entity)) {
							return false;
						}
					}
				}
				return true;
			} catch (Exception | Error ex) {
				ex.printStackTrace();
			}
			return true;

		}
	}
}
