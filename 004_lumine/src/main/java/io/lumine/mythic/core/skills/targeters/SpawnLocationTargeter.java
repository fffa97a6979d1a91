/*
 * Targets the spot where the casting mob spawned. getLocations returns a set holding the mob's
 * spawn location after passing it through mutate with the skill metadata, or an empty set when the
 * caster is not an ActiveMob.
 */
package io.lumine.mythic.core.skills.targeters;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.HashSet;

@MythicTargeter(
	author = "Alex Example",
	name = "spawnLocation",
	aliases = {},
	description = "Targets the caster's spawn location"
)
public class SpawnLocationTargeter extends ILocationSelector {

	public SpawnLocationTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
	}

	@Override
	public Collection<AbstractLocation> getLocations(SkillMetadata data) {
		HashSet<AbstractLocation> targets = Sets.newHashSet();
		SkillCaster skillCaster = data.getCaster();
		// Non-mob casters have no stored spawn location, so they yield no target.
		if (!(skillCaster instanceof ActiveMob)) return targets;
		ActiveMob caster = (ActiveMob)skillCaster;
		// The set holds at most this one mutated location.
		targets.add(mutate(data, caster.getSpawnLocation()));
		return targets;
	}

}
