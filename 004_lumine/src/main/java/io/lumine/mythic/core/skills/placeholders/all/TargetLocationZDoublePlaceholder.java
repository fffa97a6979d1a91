/*
 * Returns the target's exact Z coordinate, fractional part included, through the inherited numeric
 * formatter. It is the fine-grained counterpart of target.location.z.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder="target.location.z.double", aliases = {"target.l.z.double"})
public class TargetLocationZDoublePlaceholder extends EntityNumericPlaceholder implements EntityPlaceholder {

	public TargetLocationZDoublePlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
		super(manager,config);
	}

	@Override
	public String apply(AbstractEntity entity, String args) {
		// getZ keeps the fraction, so an entity at -3.25 yields -3.25 before formatting rather
		// than a block value.
		return format(entity.getLocation().getZ());
	}

}
