/*
 * Resolves trigger.distance to the straight-line distance from the caster's entity to the entity
 * that triggered the skill, both taken from the placeholder meta.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder = "trigger.distance")
public class TriggerDistancePlaceholder extends EntityNumericPlaceholder implements MetaPlaceholder {
	public TriggerDistancePlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
		super(manager, config);
	}

	@Override
	public String apply(PlaceholderMeta meta, String arg) {
		AbstractEntity caster = meta.getCaster().getEntity();
		AbstractEntity trigger = meta.getTrigger();
		// A missing trigger, or one in another world, reports Double.MAX_VALUE, whereas
		// target.distance reports 0 in the same case. As a result, range checks against this value
		// fail.
		if (trigger == null || !caster.getWorld().equals(trigger.getWorld())) return format(Double.MAX_VALUE);
		return format(caster.getLocation().distance(trigger.getLocation()));
	}
}
