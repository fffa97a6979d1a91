/*
 * Targets the spot where the skill's trigger entity stands. getLocations takes the trigger's
 * location from the skill metadata, passes it through mutate, and returns it as the only element
 * of a new list.
 */
package io.lumine.mythic.core.skills.targeters;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;

@MythicTargeter(
	author = "Alex Example",
	name = "triggerlocation",
	aliases = {},
	description = "Targets the location of the entity that triggered the skill"
)
public class TriggerLocationTargeter extends ILocationSelector {
	
	public TriggerLocationTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
	}

	@Override
	public Collection<AbstractLocation> getLocations(SkillMetadata data) {
		Collection<AbstractLocation> targets = Lists.newArrayList();
		// No caster check is made here, so the result depends only on the trigger held in the
		// metadata.
		targets.add(mutate(data, data.getTrigger().getLocation()));
		return targets;
	}

}
