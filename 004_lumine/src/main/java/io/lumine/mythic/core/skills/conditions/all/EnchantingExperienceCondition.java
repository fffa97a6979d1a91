/*
 * Passes only for player targets whose experience progress value falls within a range that is
 * parsed once from the config.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import org.bukkit.entity.Player;

@MythicCondition(author = "Ashijin", name = "enchantingExperience", aliases = { "enchantingExp", "enchantExperience", "enchantExp" }, version = "4.8", description = "Tests the target's enchanting experience")
public class EnchantingExperienceCondition extends SkillCondition implements IEntityCondition {

	@MythicField(name = "amount", aliases = { "a", "level", "l" }, description = "The experience range to match")
	private final RangedDouble amount;

	public EnchantingExperienceCondition(String line, MythicLineConfig mlc) {
		super(line);

		// With no key and no inline value, the range text defaults to "0".
		String amountText = mlc.getString(new String[] { "amount", "a", "level", "l" }, "0", conditionVar);
		amount = new RangedDouble(amountText);
	}

	@Override
	public boolean check(AbstractEntity e) {
		// Non-player entities have no experience, so they always fail.
		if (!e.isPlayer()) {
			return false;
		}

		// Bukkit's getExp is the progress toward the next level, from 0 to 1, not total points or
		// the level itself. A range of 0.5 through 1 therefore matches a player at least halfway
		// to their next level.
		float exp = ((Player) e.getBukkitEntity()).getExp();
		return amount.equals(Float.valueOf(exp));
	}
}
