/*
 * Returns the X block coordinate of the target entity's location as a whole number, formatted by
 * the inherited numeric formatter. The .double variant gives the exact position.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder="target.location.x", aliases = {"target.l.x"})
public class TargetLocationXPlaceholder extends EntityNumericPlaceholder implements EntityPlaceholder {

	public TargetLocationXPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
		super(manager,config);
	}

	@Override
	public String apply(AbstractEntity entity, String args) {
		// getBlockX yields an integer block coordinate rather than the exact double, so fractional
		// positions never appear here.
		return format(entity.getLocation().getBlockX());
	}

}
