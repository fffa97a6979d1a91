package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.SkillExecutor;

/**
 * Targets the active mobs of the given types within a radius of the skill's origin.
 */
public class MobsNearOriginTargeter extends MobsInRadiusTargeter {

	public MobsNearOriginTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
	}

	@Override
	protected AbstractLocation getCenter(SkillMetadata data) {
		return data.getOrigin();
	}
}
