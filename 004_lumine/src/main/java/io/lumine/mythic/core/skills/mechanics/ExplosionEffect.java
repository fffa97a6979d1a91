/*
 * Plays an explosion at either the targeted location or a targeted entity's current location. Both
 * cast methods route through playEffect and return SUCCESS whatever happens.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
		author = "Dovrin",
		name = "effect:explosion",
		aliases = {
				"e:explosion",
				"effect:explode",
				"e:explode",
				"fakeexplosion",
				"fakeexplode"
		},
		description = "Causes an explosion effect at the target location")
public class ExplosionEffect extends SkillMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {

	public ExplosionEffect(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
	}

	@Override
	public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
		playEffect(target);
		return SkillResult.SUCCESS;
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		playEffect(target.getLocation());
		return SkillResult.SUCCESS;
	}

	// Neither cast method does anything else, so a subclass that overrides this single hook
	// changes the effect for both kinds of target.
	protected void playEffect(AbstractLocation l) {
		// The power argument is 0.0F, and the explosion is requested through the location's own
		// world, so l must carry a world.
		l.getWorld().createExplosion(l, 0.0F);
	}
}
