/*
 * Returns the target entity's maximum health through the inherited numeric formatter. It is the
 * denominator that target.healthpercent divides by, and the args text is ignored.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder="target.maxhealth", aliases = {"target.mhp"})
public class TargetMaxHealthPlaceholder extends EntityNumericPlaceholder implements EntityPlaceholder {

	public TargetMaxHealthPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
		super(manager,config);
	}

	@Override
	public String apply(AbstractEntity entity, String args) {
		return format(entity.getMaxHealth());
	}

}
