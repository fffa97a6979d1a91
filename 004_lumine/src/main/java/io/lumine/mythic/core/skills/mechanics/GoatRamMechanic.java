/*
 * Makes the casting goat ram a targeted entity as a skill mechanic, checking in turn that the
 * server is Paper, that the target is living and that the caster is a goat, and returning a
 * different failure result for each.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Goat;
import org.bukkit.entity.LivingEntity;

@MythicMechanic(author = "Sam Reed", name = "GoatRam", aliases = {}, description = "Causes the goat to ram the targeted entity")
public class GoatRamMechanic extends SkillMechanic implements ITargetedEntitySkill {

	public GoatRamMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {

		// The version check runs first, so a non-Paper server reports INVALID_VERSION even when
		// the caster or target would also fail.
		if (!ServerVersion.isPaper()) {
			return SkillResult.INVALID_VERSION;
		}

		// Only living targets can be rammed
		if (!target.isLiving()) {
			return SkillResult.CONDITION_FAILED;
		}
		// The caster, not the target, must be the goat.
		Entity entity = data.getCaster().getEntity().getBukkitEntity();


		if(!(entity instanceof Goat goat))
		{
			return SkillResult.CONDITION_FAILED;
		}
		// This cast relies on the isLiving check above.
		goat.ram((LivingEntity) target.getBukkitEntity());

		return SkillResult.SUCCESS;
	}
}
