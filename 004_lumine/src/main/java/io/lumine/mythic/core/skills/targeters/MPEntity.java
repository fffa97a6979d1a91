package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.SkillExecutor;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Targets the entity targets the skill was given by the skill that ran it (@ParentEntities).
 */
public class MPEntity extends IEntitySelector {

	public MPEntity(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
		// targetAll, so the inherited targets are not filtered by kind again.
		this.targetAll = true;
	}

	@Override
	public Collection<AbstractEntity> getEntities(SkillMetadata data) {
		// A copy, so filtering builds on a new list; with no targets set, an empty one.
		return data.getEntityTargets() == null ? new ArrayList<>() : new ArrayList<>(data.getEntityTargets());
	}
}
