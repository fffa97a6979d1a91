/*
 * Returns the target entity's name through getName inherited from EntityNamePlaceholder. The
 * constructor stores none of its arguments, so the result depends only on the entity passed to
 * apply.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder="target.name", aliases = {"target.n"})
public class TargetNamePlaceholder extends EntityNamePlaceholder implements EntityPlaceholder {

	public TargetNamePlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
	}

	@Override
	public String apply(AbstractEntity entity, String args) {
		return getName(entity);
	}

}
