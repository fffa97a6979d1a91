/*
 * Re-aims an in-flight projectile: when the mechanic runs at a location and the skill event that
 * triggered it is a projectile tracker, it points that tracker's direction from the projectile's
 * current position toward the target location. Any other calling event returns INVALID_CONFIG, so
 * the mechanic only does anything inside a projectile's skill chain.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.projectiles.Projectile;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(author = "Rowan Vale", 
		name = "setProjectileDirection",
		description = "Sets the projectile's current direction to the given target"
		)
public class SetProjectileDirectionMechanic extends SkillMechanic implements ITargetedLocationSkill {
	
	public SetProjectileDirectionMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
	}

	@Override
	public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {

		IParentSkill iParentSkill = data.getCallingEvent();
		// The calling event is the only link to the running projectile; outside a projectile's
		// skills there is nothing to steer.
		if (iParentSkill instanceof Projectile.ProjectileTracker) {
			Projectile.ProjectileTracker projectileTracker = (Projectile.ProjectileTracker) iParentSkill;
		
			final AbstractLocation currentLocation = projectileTracker.getCurrentLocation();
			
			// Point the direction from the current location towards the target
			final AbstractVector newDirection = target.toVector().subtract(currentLocation.toVector());
			// The result is the target minus the current position, passed on as computed: a
			// projectile at (4,0,0) aimed at (10,0,0) gets (6,0,0), whose length equals the
			// distance between them.
			projectileTracker.setDirection(newDirection);
			
			return SkillResult.SUCCESS;
		}
		
		return SkillResult.INVALID_CONFIG;
	}
}
