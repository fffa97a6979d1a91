/*
 * Returns the Z block coordinate of the target entity's location as a whole number, formatted by
 * the inherited numeric formatter. The .double variant gives the exact position.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder="target.location.z", aliases = {"target.l.z"})
public class TargetLocationZPlaceholder extends EntityNumericPlaceholder implements EntityPlaceholder {

	public TargetLocationZPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
		super(manager,config);
	}

	@Override
	public String apply(AbstractEntity entity, String args) {
		// getBlockZ yields an integer block coordinate rather than the exact double, so fractional
		// positions never appear here.
		return format(entity.getLocation().getBlockZ());
	}

}
