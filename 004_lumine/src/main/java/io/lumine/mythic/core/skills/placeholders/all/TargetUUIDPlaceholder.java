/*
 * Resolves the "target.uuid" placeholder to the text form of the given entity's unique id. The
 * argument string passed to apply is not consulted, so every use yields the same text for the same
 * entity.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(
		placeholder = "target.uuid"
		)
public class TargetUUIDPlaceholder implements EntityPlaceholder {
	public TargetUUIDPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
	}

	@Override
	public String apply(AbstractEntity entity, String args) {
		return entity.getUniqueId().toString();
	}
	
}
