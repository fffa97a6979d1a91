/*
 * Reads the pitch angle of the target entity's current location and returns it through the
 * inherited numeric formatter. The args string is ignored.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder="target.location.pitch", aliases = {"target.l.pitch", "target.l.p"})
public class TargetLocationPitchPlaceholder extends EntityNumericPlaceholder implements EntityPlaceholder {

	public TargetLocationPitchPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
		super(manager,config);
	}

	@Override
	public String apply(AbstractEntity entity, String args) {
		// The location is read fresh on each call, so the result is the pitch at resolution time.
		return format(entity.getLocation().getPitch());
	}

}
