/*
 * Resolves the "target.velocity" placeholder to the entity's speed, meaning the length of its
 * velocity vector, turned into text by the numeric base class.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(
		placeholder = "target.velocity"
		)
public class TargetVelocityPlaceholder extends EntityNumericPlaceholder implements EntityPlaceholder {
	public TargetVelocityPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
		// Hands the manager and line config to the numeric base class, whose format method
		// produces the returned text.
		super(manager, config);
	}
	
	@Override
	public String apply(AbstractEntity entity, String args) {
		// Only the magnitude is reported and the direction is lost. For example, a velocity of (3,
		// 0, 4) gives a length of 5 before formatting.
		return format(entity.getVelocity().length());
	}
}
