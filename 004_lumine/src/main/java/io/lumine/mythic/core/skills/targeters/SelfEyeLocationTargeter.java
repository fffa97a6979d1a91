/*
 * Targets the caster's eye location as a single point. getLocations puts that point through the
 * mutate step inherited from ILocationSelector and returns it as the only entry of a new list.
 */
package io.lumine.mythic.core.skills.targeters;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.ArrayList;
import java.util.Collection;

@MythicTargeter(author = "Velkor", name = "selfEyeLocation", aliases = { "eyeDirection","casterEyeLocation", "bossEyeLocation","mobEyeLocation" }, description = "Targets the location of the caster")
public class SelfEyeLocationTargeter extends ILocationSelector {

	public SelfEyeLocationTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
	}

	@Override
	public Collection<AbstractLocation> getLocations(SkillMetadata data) {
		SkillCaster caster = data.getCaster();
		ArrayList targets = Lists.newArrayList();
		// The eye location is used rather than the feet location, and mutate is applied before the
		// point is stored.
		targets.add(mutate(data, caster.getEntity().getEyeLocation()));
		return targets;
	}

}
