/*
 * Returns the entity targets already stored in the skill metadata as a fresh set.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

@MythicTargeter(
	author = "Alex Example",
	name = "targetedTarget",
	aliases = "targeted",
	description = "Targets the inherited targets"
)
public class TargetedTargetTargeter extends IEntitySelector {
	
	public TargetedTargetTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
	}

	@Override
	public Collection<AbstractEntity> getEntities(SkillMetadata data) {
		if (data.getEntityTargets() != null) {
			// Copying into a HashSet drops duplicates, and later changes to the result leave the
			// metadata's own collection as it was.
			return new HashSet<AbstractEntity>(data.getEntityTargets());
		}
		// When the metadata holds no target collection, the result is an immutable empty set.
		return Collections.emptySet();
	}
}
