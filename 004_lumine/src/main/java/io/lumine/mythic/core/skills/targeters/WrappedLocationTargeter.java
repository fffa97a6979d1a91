/*
 * Wraps another location targeter. It uses the configured fallback when the wrapped one finds no
 * locations, then applies location mutators.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.targeters.ILocationTargeter;
import io.lumine.mythic.core.skills.SkillExecutor;

import java.util.Collection;

public class WrappedLocationTargeter extends ILocationSelector implements ILocationTargeter {
	private final ILocationTargeter targeter;

	public WrappedLocationTargeter(SkillExecutor manager, MythicLineConfig mlc, ILocationTargeter targeter) {
		super(manager, mlc);
		this.targeter = targeter;
	}

	@Override
	public Collection<AbstractLocation> getLocations(SkillMetadata data) {
		Collection<AbstractLocation> targets = targeter.getLocations(data);
		// A fallback that is not a location targeter is ignored, and the empty result is kept.
		if (targets.isEmpty() && fallback instanceof ILocationTargeter fallbackLocation)
			targets = fallbackLocation.getLocations(data);

		// The wrapped targeter decides whether mutators run, not this one, and the choice covers
		// fallback results too.
		if (targeter.useLocationMutators())
			targets.forEach(target -> mutate(data, target));
		return targets;
	}

}
