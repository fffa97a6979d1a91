/*
 * Changes one numeric trait of the projectile, missile or orbital whose tracker raised the current
 * skill. The trait, the action and a per-cast value come from the skill line. At cast time the
 * calling event's type picks one of three apply overloads. Each overload switches on the action
 * and then on the trait, and any trait that tracker does not handle falls to a default that
 * changes nothing. The cast reports SUCCESS in every case, even when the calling event is none of
 * the three trackers.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
		author = "ExampleAuthor",
		name = "modifyprojectile",
		description = "Modifies an attribute of the projectile that executed the mechanic")
public class ModifyProjectileMechanic extends SkillMechanic implements INoTargetSkill {

	/**
	 * Sets how the resolved value combines with the trait's current value: scale it, add to it, or
	 * replace it.
	 */
	private enum ModifyAction{
		MULTIPLY,
		ADD,
		SET
	}
	
	/**
	 * Each tracker type acts on only some of these traits. INERTIA works only on missiles and
	 * GRAVITY only on projectiles. POWER and VELOCITY work on projectiles and missiles, and RADIUS
	 * and YOFFSET only on orbitals.
	 */
	private enum ProjectileTrait{
		INERTIA,
		GRAVITY,
		POWER,
		VELOCITY,
		RADIUS,
		YOFFSET
	}
	
	@MythicField(
			name = "trait",
			aliases = { "t" },
			defValue = "VELOCITY",
			description = "The trait of the projectile to modify.")
	private ProjectileTrait trait;

	@MythicField(
			name = "action",
			aliases = { "a" },
			defValue = "MULTIPLY",
			description = "The action to perform for modifying the projectile trait.")
	private ModifyAction action;

	@MythicField(
			name = "value",
			aliases = { "v" },
			defValue = "0",
			description = "The value to use for the modification.")
	private final PlaceholderDouble value;
	
	public ModifyProjectileMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		// The name is upper-cased before valueOf, so "gravity" or "t=power" both match. An unknown
		// name is caught and its stack trace printed, so building the mechanic still completes.
		var t = mlc.getString(new String[] {"trait", "t"}, "VELOCITY");
		try {
			this.trait = ProjectileTrait.valueOf(t.toUpperCase());
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		var a = mlc.getString(new String[] {"action", "a"}, "MULTIPLY");
		try {
			this.action = ModifyAction.valueOf(a.toUpperCase());
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		// The value is a placeholder resolved again on every cast, with a default of 0. With all
		// defaults (VELOCITY, MULTIPLY, 0) a cast multiplies velocity by 0.
		this.value = mlc.getPlaceholderDouble(new String[] {"value", "v"}, 0);
	}
	
	@Override
	public SkillResult cast(SkillMetadata data) {
		// The projectile overload takes a float, so the resolved double is narrowed here; for
		// example 0.1 becomes the nearest float. The missile and orbital paths pass the double
		// through and narrow it per setter inside apply.
		if (data.getCallingEvent() instanceof ProjectileMechanic.ProjectileMechanicTracker projectileTracker) {
			apply(projectileTracker, action, trait, (float)value.get(data));
		} else if(data.getCallingEvent() instanceof MissileMechanic.MissileTracker missileTracker) {
			apply(missileTracker, action, trait, value.get(data));
		} else if(data.getCallingEvent() instanceof OrbitalMechanic.OrbitalTracker orbitalTracker) {
			apply(orbitalTracker, action, trait, value.get(data));
		}

		// Returned whatever branch ran, including when no tracker matched and nothing changed.
		return SkillResult.SUCCESS;
	}
	
	/**
	 * Projectile tracker path: only GRAVITY, POWER and VELOCITY have an effect here. INERTIA,
	 * RADIUS and YOFFSET hit the default case and are ignored.
	 */
	void apply(ProjectileMechanic.ProjectileMechanicTracker projectile, ModifyAction action, ProjectileTrait trait, float value) {
		switch(action) {
		case ADD: {
			switch(trait) {
			case GRAVITY: {
				projectile.addGravity(value);
				break;
			}
			case POWER: {
				projectile.addPower(value);
				break;
			}
			case VELOCITY: {
				projectile.addVelocity(value);
				break;
			}
			default: break;
			}
			break;
		}
		case MULTIPLY: {
			switch(trait) {
			case GRAVITY: {
				projectile.multiplyGravity(value);
				break;
			}
			case POWER: {
				projectile.multiplyPower(value);
				break;
			}
			case VELOCITY: {
				projectile.multiplyVelocity(value);
				break;
			}
			default: break;
			}
			break;
		}
		case SET: {
			switch(trait) {
			case GRAVITY: {
				projectile.setGravity(value);
				break;
			}
			case POWER: {
				projectile.setPower(value);
				break;
			}
			case VELOCITY: {
				projectile.setVelocity(value);
				break;
			}
			default: break;
			}
			break;
		}
		}
	}
	
	/**
	 * Missile tracker path: INERTIA and POWER are narrowed to float for their setters, while
	 * VELOCITY keeps full double precision. GRAVITY, RADIUS and YOFFSET are ignored.
	 */
	void apply(MissileMechanic.MissileTracker missile, ModifyAction action, ProjectileTrait trait, double value) {
		switch(action) {
		case ADD: {
			switch(trait) {
			case INERTIA: {
				missile.addInertia((float)value);
				break;
			}
			case POWER: {
				missile.addPower((float)value);
				break;
			}
			case VELOCITY: {
				missile.addVelocity(value);
				break;
			}
			default: break;
			}
			break;
		}
		case MULTIPLY: {
			switch(trait) {
			case INERTIA: {
				missile.multiplyInertia((float)value);
				break;
			}
			case POWER: {
				missile.multiplyPower((float)value);
				break;
			}
			case VELOCITY: {
				missile.multiplyVelocity(value);
				break;
			}
			default: break;
			}
			break;
		}
		case SET: {
			switch(trait) {
			case INERTIA: {
				missile.setInertia((float)value);
				break;
			}
			case POWER: {
				missile.setPower((float)value);
				break;
			}
			case VELOCITY: {
				missile.setVelocity(value);
				break;
			}
			default: break;
			}
			break;
		}
		}
	}
	
	/**
	 * Orbital tracker path: only RADIUS and YOFFSET apply, both narrowed to float. Every other
	 * trait is ignored.
	 */
	void apply(OrbitalMechanic.OrbitalTracker orbital, ModifyAction action, ProjectileTrait trait, double value) {
		switch(action) {
		case ADD: {
			switch(trait) {
			case RADIUS: {
				orbital.addRadius((float)value);
				break;
			}
			case YOFFSET: {
				orbital.addYOffset((float)value);
				break;
			}
			default: break;
			}
			break;
		}
		case MULTIPLY: {
			switch(trait) {
			case RADIUS: {
				orbital.multiplyRadius((float)value);
				break;
			}
			case YOFFSET: {
				orbital.multiplyYOffset((float)value);
				break;
			}
			default: break;
			}
			break;
		}
		case SET: {
			switch(trait) {
			case RADIUS: {
				orbital.setRadius((float)value);
				break;
			}
			case YOFFSET: {
				orbital.setYOffset((float)value);
				break;
			}
			default: break;
			}
			break;
		}
		}
	}
}
