/*
 * Re-targets the locations already chosen for the current skill. Each location target, or, when
 * there are none, the location of each entity target, is passed through mutate. Results go into a
 * hash set, so targets that end up at equal locations are merged into one.
 */
package io.lumine.mythic.core.skills.targeters;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.HashSet;

/**
 * Targets the location the caster is targeting
 */
@MythicTargeter(
	author = "Torvane",
	name = "targetedLocation",
	aliases = {"targetedLocations", "targetedLoc"},
	description = "Targets the location the caster is targeting"
)
public class TargetedLocationTargeter extends ILocationSelector {

	public TargetedLocationTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
	}

	@Override
	public Collection<AbstractLocation> getLocations(SkillMetadata data) {

		HashSet<AbstractLocation> targets = Sets.newHashSet();

		// Location targets take priority; entity targets are read only when the location list is
		// empty, and a null entity list gives an empty result.
		if (!data.getLocationTargets().isEmpty()) {
			for (AbstractLocation location : data.getLocationTargets())
				targets.add(mutate(data, location));
		} else if (data.getEntityTargets() != null) {
			for (AbstractEntity entity : data.getEntityTargets())
				targets.add(mutate(data, entity.getLocation()));
		}
		return targets;
	}

}
