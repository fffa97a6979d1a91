/*
 * Resolves target.armor for any entity passed to it, returning the entity's armor value through
 * the numeric formatter inherited from EntityNumericPlaceholder.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder = "target.armor")
public class TargetArmorPlaceholder extends EntityNumericPlaceholder implements EntityPlaceholder {
	public TargetArmorPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
		super(manager, config);
	}
	/**
	 * As an EntityPlaceholder, it can also be reached through wrappers such as caster, owner and
	 * parent with the argument "armor", which pass their own entity here.
	 */
	@Override public String apply(AbstractEntity entity, String s) {
		return format(entity.getArmor());
	}
}
