/*
 * When cast at an entity, makes that target ride the caster by adding it as a passenger on the
 * caster's own entity.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
		author = "ExampleAuthor",
		name = "mountme",
		version = "4.8",
		description = "Causes the ctarget entity to mount the caster")
public class MountMeMechanic extends SkillMechanic implements ITargetedEntitySkill {

	public MountMeMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		// Passenger changes act on live entities, so the mechanic is declared SYNC_ONLY rather
		// than allowing asynchronous casting.
		threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// The caster is the vehicle and the target is the passenger. SUCCESS is returned without
		// checking whether the passenger was actually added.
		data.getCaster().getEntity().addPassenger(target);
		return SkillResult.SUCCESS;
	}
}
