/*
 * Reports the sheared state for the three entity types that have one: sheep and bogged use
 * isSheared, and a snow golem counts as sheared when it is in derp mode, meaning it wears no
 * pumpkin. Every other entity type fails the check.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.entity.Bogged;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Snowman;

@MythicCondition(
        name = "isSheared",
        aliases = {"sheared"},
        description = "Checks whether the target entity has been sheared"
)

public class IsShearedCondition extends SkillCondition implements IEntityCondition {

	public IsShearedCondition(String line, MythicLineConfig config) {
		super(line);
	}

	@Override
	public boolean check(AbstractEntity entity) {
		if(entity.getBukkitEntity() instanceof Sheep sheep) {
			return sheep.isSheared();
		}

		if(entity.getBukkitEntity() instanceof Bogged bogged) {
			return bogged.isSheared();
		}

		if(entity.getBukkitEntity() instanceof Snowman snowman) {
			return snowman.isDerp();
		}
		// Reached for any entity that is not a sheep, bogged or snow golem.
		return false;
	}
}
