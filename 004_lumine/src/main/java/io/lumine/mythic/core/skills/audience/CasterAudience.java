/*
 * Resolves a skill's audience to the player who cast it, under the name caster or the alias self.
 * The target argument is ignored, and only the caster entity taken from the skill metadata is
 * checked.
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

@MythicAudience(name = "caster", aliases = "self", version = "4.11.1", description = "The caster of the skill.")
public class CasterAudience extends SkillAudience {

	public CasterAudience(MythicLineConfig mlc) {
		super(mlc);
	}

	@Override
	public Collection<AbstractPlayer> get(SkillMetadata data, AbstractEntity target) {
		ArrayList<AbstractPlayer> targets = Lists.newArrayList();
		// A caster that is not a player yields an empty list rather than null.
		if (data.getCaster().getEntity().isPlayer()) {
			targets.add(data.getCaster().getEntity().asPlayer());
		}
		return targets;
	}

}
