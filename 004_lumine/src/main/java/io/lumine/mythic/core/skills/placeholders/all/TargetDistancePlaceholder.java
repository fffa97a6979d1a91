/*
 * Resolves target.distance to the straight-line distance from the caster's entity to the target,
 * formatted by the inherited numeric formatter.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder = "target.distance")
public class TargetDistancePlaceholder extends EntityNumericPlaceholder implements MetaTargetPlaceholder {

	public TargetDistancePlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
		super(manager, config);
	}

	@Override
	public String apply(PlaceholderMeta meta, AbstractEntity target, String args) {
		AbstractEntity caster = meta.getCaster().getEntity();
		// A missing target, or one in another world, yields 0 because locations in different
		// worlds cannot be measured against each other. For example, a caster at (0,64,0) and a
		// target at (3,64,4) in the same world give 5.
		if (target == null || !caster.getWorld().equals(target.getWorld())) return format(0);
		else return format(caster.getLocation().distance(target.getLocation()));
	}

}
