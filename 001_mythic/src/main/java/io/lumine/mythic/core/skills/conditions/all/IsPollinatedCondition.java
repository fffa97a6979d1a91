/*
 * Passes when the target's Bukkit entity is a bee carrying nectar, and fails for every other
 * entity type; the config line is taken but no options are read from it.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.entity.Bee;

@MythicCondition(
		name = "pollinated",
		aliases = {"isPollinated", "hasNectar"},
		description = "Checks whether the target bee has nectar"
)

public class IsPollinatedCondition extends SkillCondition implements IEntityCondition {

	public IsPollinatedCondition(String line, MythicLineConfig config) {
		super(line);
	}

	@Override
	public boolean check(AbstractEntity entity) {
		// The pattern binds bee only when the instanceof test succeeds, so hasNectar is never
		// called on a non-bee.
		return entity.getBukkitEntity() instanceof Bee bee && bee.hasNectar();
	}
}
