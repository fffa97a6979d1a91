/*
 * Reads the yaw angle of the target entity's current location and returns it through the inherited
 * numeric formatter. The args string is ignored.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder="target.location.yaw", aliases = {"target.l.yaw"})
public class TargetLocationYawPlaceholder extends EntityNumericPlaceholder implements EntityPlaceholder {

	public TargetLocationYawPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
		super(manager,config);
	}

	@Override
	public String apply(AbstractEntity entity, String args) {
		// Yaw is read fresh from the location on each call, so it reflects where the entity faces
		// when resolved.
		return format(entity.getLocation().getYaw());
	}

}
