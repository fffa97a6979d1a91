/*
 * Returns the target entity's luck value through the inherited numeric formatter. The args text is
 * not used, so target.luck takes no parameters that change its result.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder = "target.luck")
public class TargetLuckPlaceholder extends EntityNumericPlaceholder implements EntityPlaceholder {

	public TargetLuckPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
		super(manager, config);
	}

	@Override
	public String apply(AbstractEntity entity, String args) {
		return format(entity.getLuck());
	}

}
