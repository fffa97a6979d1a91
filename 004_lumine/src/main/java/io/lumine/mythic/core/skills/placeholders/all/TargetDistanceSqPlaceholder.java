/*
 * Resolves target.distancesquared (alias target.distancesq) to the squared distance between the
 * caster's entity and the target, which skips the square root of the plain distance.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder = "target.distancesquared", aliases = "target.distancesq")
public class TargetDistanceSqPlaceholder extends EntityNumericPlaceholder implements MetaTargetPlaceholder {

	public TargetDistanceSqPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
		super(manager, config);
	}

	@Override
	public String apply(PlaceholderMeta meta, AbstractEntity target, String args) {
		AbstractEntity caster = meta.getCaster().getEntity();
		// Unlike target.distance, a missing or other-world target reports Double.MAX_VALUE, so
		// range comparisons against it fail. A target 3 blocks east and 4 south of the caster
		// gives 25.
		if (target == null || !caster.getWorld().equals(target.getWorld())) return format(Double.MAX_VALUE);
		else return format(caster.getLocation().distanceSquared(target.getLocation()));
	}

}
