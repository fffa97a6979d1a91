/*
 * Passes only for entities whose underlying Bukkit entity is tameable and currently tamed, such as
 * a wolf a player has tamed.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Tameable;

@MythicCondition(name="isTamed", description="Checks whether the target is tamed")
public class IsTamedCondition extends SkillCondition implements IEntityCondition {

	public IsTamedCondition(String line, MythicLineConfig config) {
		super(line);
	}

	@Override
	public boolean check(AbstractEntity e) {
		final Entity entity = e.getBukkitEntity();
		// Entities that cannot be tamed at all, like zombies, fail here before the cast below.
		if (!(entity instanceof Tameable)) {
			return false;
		}

		Tameable tameable = (Tameable) entity;
		return tameable.isTamed();
	}
}
