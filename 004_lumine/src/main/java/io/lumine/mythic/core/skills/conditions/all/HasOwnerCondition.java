/*
 * Entity condition that passes when the target is a tracked mythic mob instance whose owner UUID
 * is set.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

@MythicCondition(author = "Quill", name = "hasOwner", aliases = {}, description = "Tests if the target mob has an owner")
public class HasOwnerCondition extends SkillCondition implements IEntityCondition {

	public HasOwnerCondition(String line, MythicLineConfig mlc) {
		super(line);
	}

	@Override
	public boolean check(AbstractEntity target) {
		ActiveMob am = MythicBukkit.inst().getMobManager().getMythicMobInstance(target);
		// Entities the mob manager does not track return false, since only mob instances carry an
		// owner.
		if (am == null) return false;
		return am.getOwnerUUID().isPresent();
	}

}
