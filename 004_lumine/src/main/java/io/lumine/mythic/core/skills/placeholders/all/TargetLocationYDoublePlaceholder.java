/*
 * Returns the target's exact Y coordinate, fractional part included, through the inherited numeric
 * formatter. It is the fine-grained counterpart of target.location.y.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder="target.location.y.double", aliases = {"target.l.y.double"})
public class TargetLocationYDoublePlaceholder extends EntityNumericPlaceholder implements EntityPlaceholder {

	public TargetLocationYDoublePlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
		super(manager,config);
	}

	@Override
	public String apply(AbstractEntity entity, String args) {
		// getY keeps the fraction, so standing at 64.5 yields 64.5 before formatting instead of a
		// block number.
		return format(entity.getLocation().getY());
	}

}
