/*
 * Resolves a skill's audience to the skill's target when that target is a player, and ignores the
 * skill metadata. It is registered under the same name, target, as TargetAudience, and its get
 * body matches that class.
 */
package io.lumine.mythic.core.skills.audience;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.utils.annotations.MythicAudience;

import java.util.ArrayList;
import java.util.Collection;

@MythicAudience(name = "target", aliases = {}, version = "4.11", description = "The target of the skill")
public class CustomAudience extends SkillAudience {

	public CustomAudience(MythicLineConfig mlc) {
		super(mlc);
	}

	@Override
	public Collection<AbstractPlayer> get(SkillMetadata data, AbstractEntity target) {
		ArrayList<AbstractPlayer> targets = Lists.newArrayList();
		// A target that is not a player gives an empty list, not null.
		if (target.isPlayer()) {
			targets.add(target.asPlayer());
		}
		return targets;
	}

}
