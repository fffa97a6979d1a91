/*
 * Deals a configured amount of damage to a targeted entity as a skill mechanic, reading the amount
 * from its config line at construction and resolving it per cast. Dead or zero-health targets and
 * casters already flagged as using a damage skill are rejected before any damage is applied.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.damage.DamagingMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(author = "Lorwen", name = "damage", aliases = {"d"}, description = "Deals damage to the target")
public class DamageMechanic extends DamagingMechanic implements ITargetedEntitySkill {

	@MythicField(name = "amount", aliases = {"a"}, description = "The amount of damage to deal", defValue = "1")
	protected PlaceholderDouble amount;

	public DamageMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);

		// Looks up either "amount" or "a", falling back to 1 when neither is set.
		amount = mlc.getPlaceholderDouble(new String[]{"amount", "a"}, 1f);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// Rejects the cast while the caster reports it is already using a damage skill.
		if (target.isDead() || data.getCaster().isUsingDamageSkill()) {
			return SkillResult.INVALID_TARGET;
		}

		// Catches living targets at zero health that are not yet flagged dead.
		if (target.isLiving() && target.getHealth() <= 0) {
			return SkillResult.INVALID_TARGET;
		}

		// The amount is resolved against this target, so placeholders can vary per target; with
		// amount 5 and power 2, damage is 10 when power scaling is on, otherwise 5.
		double damage = this.powerAffectsDamage ? amount.get(data, target) * data.getPower() : amount.get(data, target);

		this.doDamage(data, target, damage);

		// Logs the final damage after scaling, alongside the raw power.
		MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "+ DamageMechanic fired for {0} with {1} power", damage, data.getPower());
		return SkillResult.SUCCESS;
	}

}
