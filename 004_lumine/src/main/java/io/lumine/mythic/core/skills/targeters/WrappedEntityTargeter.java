/*
 * Runs another entity targeter first and reports that targeter's filter modes as this selector's
 * own.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.targeters.IEntityTargeter;
import io.lumine.mythic.core.skills.SkillExecutor;

import java.util.Collection;

/**
 * Wraps an entity targeter and uses the configured fallback targeter when the
 * wrapped one finds no entities.
 */
public class WrappedEntityTargeter extends IEntitySelector implements IEntityTargeter {
	private final IEntityTargeter targeter;

	public WrappedEntityTargeter(SkillExecutor manager, MythicLineConfig mlc, IEntityTargeter targeter) {
		super(manager, mlc, targeter);
		this.targeter = targeter;
	}

	@Override
	public Collection<AbstractEntity> getEntities(SkillMetadata data) {
		Collection<AbstractEntity> entities = targeter.getEntities(data);
		// The fallback runs only when the result is empty and only if it is an entity targeter;
		// otherwise the empty collection is returned as it is.
		if (entities.isEmpty() && fallback instanceof IEntityTargeter fallbackEntities)
			entities = fallbackEntities.getEntities(data);
		return entities;
	}

	@Override
	public TargetMode getFilter(TargetFilter filter) {
		return targeter.getFilter(filter);
	}
}
