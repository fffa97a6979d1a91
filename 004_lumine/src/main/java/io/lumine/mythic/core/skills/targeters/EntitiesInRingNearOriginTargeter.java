/*
 * Targets living entities in a ring around the skill origin instead of the caster's location. It
 * reuses the parent's min and max settings and its ring scan, and changes only the centre it
 * passes in.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;

@MythicTargeter(
	author = "Ellis",
	name = "entitiesInRingNearOrigin",
	aliases = "ERNO",
	description = "Targets entities in a ring near the origin"
)
public class EntitiesInRingNearOriginTargeter extends EntitiesInRingTargeter {

	public EntitiesInRingNearOriginTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
	}

	@Override
	public Collection<AbstractEntity> getEntities(SkillMetadata data) {
		// Both bounds are read from data on each call, so placeholders resolve against this cast.
		return getEntitiesInRing(data, data.getOrigin());
	}

}
