/*
 * Resolves trigger.distancesquared (alias trigger.distancesq) to the squared distance between the
 * caster's entity and the trigger, avoiding the square root.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder = "trigger.distancesquared", aliases = "trigger.distancesq")
public class TriggerDistanceSqPlaceholder extends EntityNumericPlaceholder implements MetaPlaceholder {

	public TriggerDistanceSqPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
		super(manager, config);
	}

	@Override
	public String apply(PlaceholderMeta meta, String arg) {
		AbstractEntity caster = meta.getCaster().getEntity();
		AbstractEntity trigger = meta.getTrigger();
		// No trigger, or a trigger in another world, yields Double.MAX_VALUE. A trigger 1 block up
		// and 2 blocks sideways of the caster gives 1 + 4 = 5.
		if (trigger == null || !caster.getWorld().equals(trigger.getWorld())) return format(Double.MAX_VALUE);
		return format(caster.getLocation().distanceSquared(trigger.getLocation()));
	}

}
