/*
 * Targets the location the casting mob is tracking. getLocations returns a list with that tracked
 * location passed through mutate, or an empty list when the caster is not an ActiveMob or has no
 * tracked location.
 */
package io.lumine.mythic.core.skills.targeters;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;

@MythicTargeter(
	author = "Alex Example",
	name = "trackedLocation",
	aliases = {},
	description = "Targets the caster's tracked location"
)
public class TrackedLocationTargeter extends ILocationSelector {

	public TrackedLocationTargeter(SkillExecutor manager,MythicLineConfig mlc) {
		super(manager, mlc);
	}

	@Override
	public Collection<AbstractLocation> getLocations(SkillMetadata data) {
		Collection<AbstractLocation> targets = Lists.newArrayList();
		SkillCaster skillCaster = data.getCaster();
		if (!(skillCaster instanceof ActiveMob)) return targets;
		ActiveMob caster = (ActiveMob)skillCaster;

		// A mob with no tracked location set returns no target instead of adding a null entry.
		if (caster.getTrackedLocation() != null) {
			targets.add(mutate(data, caster.getTrackedLocation()));
		}
		return targets;
	}

}
