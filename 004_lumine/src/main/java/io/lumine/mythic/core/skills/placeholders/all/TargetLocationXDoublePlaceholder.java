/*
 * Returns the target's exact X coordinate, fractional part included, through the inherited numeric
 * formatter. The block-based target.location.x placeholder gives the whole-number form.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder="target.location.x.double", aliases = {"target.l.x.double"})
public class TargetLocationXDoublePlaceholder extends EntityNumericPlaceholder implements EntityPlaceholder {

	public TargetLocationXDoublePlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
		super(manager,config);
	}

	@Override
	public String apply(AbstractEntity entity, String args) {
		// getX keeps the fraction, so an entity at 10.75 yields 10.75 before formatting rather
		// than a block value.
		return format(entity.getLocation().getX());
	}

}
