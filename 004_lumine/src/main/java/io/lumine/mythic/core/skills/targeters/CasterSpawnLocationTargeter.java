/*
 * Targets the caster's spawn location when the caster is an ActiveMob, and returns an empty set
 * for any other caster.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.HashSet;

@MythicTargeter(author = "Corvane", name = "casterSpawnLocation", aliases = "casterSpawn", description = "Targets the caster's spawn location")
public class CasterSpawnLocationTargeter extends ILocationSelector {

	public CasterSpawnLocationTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
	}

	@Override
	public Collection<AbstractLocation> getLocations(SkillMetadata data) {
        Collection<AbstractLocation> targets = new HashSet<>();
        if(!(data.getCaster() instanceof ActiveMob am))
			return targets;
		// mutate is handed a clone, not the mob's stored spawn location.
		targets.add(mutate(data, am.getSpawnLocation().clone()));
		return targets;
	}
}
