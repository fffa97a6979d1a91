/*
 * Reports the level of the target when it is a tracked mythic mob, formatted as a number. Players
 * and untracked entities both resolve to "0".
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder="target.level")
public class TargetLevelPlaceholder extends EntityNumericPlaceholder implements EntityPlaceholder {

	public TargetLevelPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
		super(manager,config);
	}

	@Override
	public String apply(AbstractEntity entity, String args) {
		// Players return early, before any mob lookup, with the literal "0", which skips format.
		if (entity.isPlayer()) {
			return "0";
		}
		ActiveMob am = manager.getPlugin().getMobManager().getMythicMobInstance(entity);
		// A null instance means the entity is not a tracked active mob, so it also gets an
		// unformatted "0".
		if (am == null) {
			return "0";
		}
		return format(am.getLevel());
	}

}
