/*
 * Deletes a non-player target entity after first running an optional skill that has that entity as
 * trigger and sole target. The skill name is read at construction and resolved in a queued second
 * pass, so onCompleteSkill stays empty until then or when no name is given. Any Mythic mob
 * instance for the target is marked despawned before the entity itself is removed.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

@MythicMechanic(author = "Mechanist", name = "remove", aliases = {"delete"}, description = "Removes the target entity from existence")
public class RemoveMechanic extends SkillMechanic implements ITargetedEntitySkill {
	@MythicField(name = "onRemove", aliases = {"then"}, version = "5.8", description = "Skill to execute when the destination is reached")
	protected Optional<Skill> onCompleteSkill = Optional.empty();

	public RemoveMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		String onCompleteSkillName = mlc.getString(new String[]{"onremoveskill", "onremove", "then"});

		// Deferred so that a skill defined later in the files can still be found; the lookup
		// result replaces the empty default.
		getManager().queueSecondPass(() -> {
			if (onCompleteSkillName != null) {
				onCompleteSkill = getManager().getSkill(file, this, onCompleteSkillName);
			}
		});
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// Players are rejected with INVALID_TARGET before any skill runs or anything is removed.
		if (target.isPlayer()) return SkillResult.INVALID_TARGET;

		// The skill runs before removal, while the target still exists in the world.
		if (onCompleteSkill.isPresent()) {
			final SkillMetadata removeData = data.deepClone();
			// The entity targets are cleared on the cloned data only, so the original data keeps
			// its targets for later use.
			removeData.getEntityTargets().clear();
			removeData.setTrigger(target);
			removeData.setEntityTarget(target);
			onCompleteSkill.get().execute(removeData);
		}

		final ActiveMob am = this.getPlugin().getMobManager().getMythicMobInstance(target);
		// A null instance skips this step, and the entity is removed either way.
		if (am != null) {
			am.setDespawned();
		}

		target.remove();

		return SkillResult.SUCCESS;
	}
}
