/*
 * Turns the target entity's current health into a percentage of its maximum health and returns it
 * as text through the numeric formatting it inherits. The args string is ignored.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder="target.healthpercent", aliases = {"target.percenthealth", "target.php"})
public class TargetHealthPercentPlaceholder extends EntityNumericPlaceholder implements EntityPlaceholder {

	public TargetHealthPercentPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
		super(manager,config);
	}

	@Override
	public String apply(AbstractEntity entity, String args) {
		// Health is divided by max health before scaling, so 15 of 20 gives 0.75, then 75.0, which
		// is what format receives.
		double percent = (double)100 * (entity.getHealth() / entity.getMaxHealth());
		return format(percent);
	}

}
