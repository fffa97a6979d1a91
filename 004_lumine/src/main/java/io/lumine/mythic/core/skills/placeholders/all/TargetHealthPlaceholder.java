/*
 * Reads the target entity's current health and returns it unscaled through the inherited numeric
 * formatter, so the output style comes from the superclass that the executor and config are handed
 * to.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder="target.health", aliases = {"target.hp", "target.thp"})
public class TargetHealthPlaceholder extends EntityNumericPlaceholder implements EntityPlaceholder {

	public TargetHealthPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
		super(manager, config);
	}

	@Override
	public String apply(AbstractEntity entity, String args) {
		// Each call reads the live health, so the value reflects the moment the placeholder is
		// resolved.
		return this.format(entity.getHealth());
	}

}
