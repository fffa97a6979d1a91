/*
 * Sets the sitting state of each targeted wolf to a value fixed when the skill line is parsed.
 * Targets that are not living or are not wolves are left unchanged, and every cast reports
 * SUCCESS.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Wolf;

/**
 * Mechanic to control a wolf's sitting state
 */
@MythicMechanic(
        author = "Mechwright",
        name = "wolfsit",
        aliases = {},
        description = "Sets a wolf's sitting state"
)
public class WolfSitMechanic extends SkillMechanic implements ITargetedEntitySkill {
	@MythicField(name = "sit", aliases = {"state", "value"}, description = "The sitting state of the wolf", defValue = "true")
	protected boolean state;
	
	public WolfSitMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		// The value is read once when the mechanic is built, so it is the same on every cast. Any
		// of the three keys sets it, and it defaults to true.
		this.state = mlc.getBoolean(new String[] {
				"sit",
				"state",
				"value"}, true);
	}
	
	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// A non-living target is skipped but still counts as SUCCESS, and so does a living target
		// that is not a wolf below.
		if (!target.isLiving()) return SkillResult.SUCCESS;
		LivingEntity ent = (LivingEntity) BukkitAdapter.adapt(target);
		// The instanceof test also rejects null, so the null check beside it changes no outcome.
		if (ent != null && ent instanceof Wolf) {
			((Wolf) ent).setSitting(this.state);
		}
		return SkillResult.SUCCESS;
	}

}
