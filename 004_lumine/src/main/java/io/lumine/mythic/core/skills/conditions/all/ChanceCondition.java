/*
 * Passes on a random roll against a placeholder chance, where 1 means always. The chance is
 * resolved on each check, either from skill metadata alone or together with a target entity.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.ISkillMetaComparisonCondition;
import io.lumine.mythic.api.skills.conditions.ISkillMetaCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.concurrent.ThreadLocalRandom;

@MythicCondition(author = "ExampleDev", name = "chance", aliases = {}, version = "5.2",
		description = "Rolls a dice, where 1 = 100%")
public class ChanceCondition extends SkillCondition implements ISkillMetaCondition, ISkillMetaComparisonCondition {

	@MythicField(name = "chance", aliases = {"c"}, description = "The chance to be true. 1 = 100%")
	protected PlaceholderDouble chance;

	public ChanceCondition(String line, MythicLineConfig mlc) {
		super(line);

		// Default 0.5, so a bare chance condition passes about half the time.
		chance = mlc.getPlaceholderDouble(new String[]{"chance", "c"}, "0.5", conditionVar);
	}

	@Override
	public boolean check(SkillMetadata meta) {
		double chance = this.chance.get(meta);
		// nextDouble gives a value in [0,1), so a chance of 1 or more always passes and a negative
		// one never does. With 0.25, a roll of 0.2 passes and a roll of 0.3 fails.
		return ThreadLocalRandom.current().nextDouble() <= chance;
	}

	@Override
	public boolean check(SkillMetadata meta, AbstractEntity target) {
		// Resolving with the target lets the placeholder depend on the entity being checked.
		double chance = this.chance.get(meta, target);
		return ThreadLocalRandom.current().nextDouble() <= chance;
	}
}
