/*
 * Makes the caster ride the targeted entity by adding the caster's entity as a passenger on the
 * target; this is the reverse of mountme.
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
		name = "mounttarget",
		description = "Causes the caster to mount the target entity")
public class MountTargetMechanic extends SkillMechanic implements ITargetedEntitySkill {

	public MountTargetMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		// Restricted to synchronous casting because it changes passengers on live entities.
		threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// The target is the vehicle here and the caster is the rider; SUCCESS is returned
		// unconditionally.
		target.addPassenger(data.getCaster().getEntity());
		return SkillResult.SUCCESS;
	}
}
