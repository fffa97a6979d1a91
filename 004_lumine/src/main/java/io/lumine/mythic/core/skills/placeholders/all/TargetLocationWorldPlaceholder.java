/*
 * Returns the name of the world the target entity is in, as plain text. It does not extend
 * EntityNumericPlaceholder, so no number formatting applies. The constructor keeps none of its
 * executor, config or args.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder="target.location.world", aliases = {"target.l.w"})
public class TargetLocationWorldPlaceholder implements EntityPlaceholder {

	public TargetLocationWorldPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
	}

	@Override
	public String apply(AbstractEntity entity, String args) {
		return entity.getLocation().getWorld().getName();
	}

}
