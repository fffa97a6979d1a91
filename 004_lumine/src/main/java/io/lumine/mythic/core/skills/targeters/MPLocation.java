package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.SkillExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Targets the location targets the skill was given by the skill that ran it
 * (@ParentLocations); entity targets count by their locations.
 */
public class MPLocation extends ILocationSelector {

	public MPLocation(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
	}

	@Override
	public Collection<AbstractLocation> getLocations(SkillMetadata data) {
		final List<AbstractLocation> targets = new ArrayList<>();
		for (AbstractLocation location : this.getMetaLocations(data)) {
			// Each location is cloned first, so mutate works on a copy and the parent's locations
			// stay as they were.
			targets.add(this.mutate(data, location.clone()));
		}
		return targets;
	}
}
