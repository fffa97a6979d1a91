/*
 * Changes the velocity of the projectile or missile whose tracker is the calling event, using a
 * configured vector and one of five modes. The vector comes either in world axes or, when
 * relative, in axes built from the current flight direction (right, up, forward). In relative mode
 * the current velocity is projected onto those axes, changed, and rebuilt in world space. Any
 * non-finite result component is zeroed before the tracker gets it.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.projectiles.Projectile;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Locale;

@MythicMechanic(
		author = "ExampleAuthor",
		name = "projectilevelocity",
		aliases = { "pvelocity" },
		description = "Sets the velocity on the calling projectile")
public class ProjectileVelocityMechanic extends SkillMechanic implements INoTargetSkill {
	protected PlaceholderFloat velocityX;
	protected PlaceholderFloat velocityY;
	protected PlaceholderFloat velocityZ;
	protected VelocityMode mode;
	protected boolean relative;

	// Defaults: each axis is 1, mode is SET and relative is true, so a bare mechanic sets local
	// velocity to (1,1,1) along right, up and forward.
	public ProjectileVelocityMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);

		this.velocityX = mlc.getPlaceholderFloat(new String[] { "velocityx", "vx", "x" }, 1f);
		this.velocityY = mlc.getPlaceholderFloat(new String[] { "velocityy", "vy", "y" }, 1f);
		this.velocityZ = mlc.getPlaceholderFloat(new String[] { "velocityz", "vz", "z" }, 1f);
		this.relative = mlc.getBoolean(new String[] { "relative", "r" }, true);

		String strMode = mlc.getString(new String[] { "mode", "m" }, "SET");
		try {
			// The mode is upper-cased for valueOf, so any case works; an unknown mode
			// quietly becomes SET.
			this.mode = VelocityMode.valueOf(strMode.toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException e) {
			this.mode = VelocityMode.SET;
		}
	}

	// Only a projectile or missile tracker as the calling event gets a change; any other caller is
	// left alone and still yields SUCCESS.
	@Override
	public SkillResult cast(SkillMetadata data) {

		IParentSkill parentSkill = data.getCallingEvent();
		if (parentSkill instanceof ProjectileMechanic.ProjectileMechanicTracker projectileTracker) {
			applyVelocityChange(data, projectileTracker);
		} else {
			parentSkill = data.getCallingEvent();
			if (parentSkill instanceof MissileMechanic.MissileTracker missileTracker) {
				applyVelocityChange(data, missileTracker);
			}
		}

		return SkillResult.SUCCESS;
	}

	// The x, y and z placeholders are resolved per cast against the given metadata, so they may
	// differ between casts.
	public void applyVelocityChange(SkillMetadata data, Projectile.ProjectileTracker projectile) {
		
		AbstractVector currentVelocity = projectile.getCurrentVelocity().clone();
		AbstractVector velocityChange = new AbstractVector(velocityX.get(data), velocityY.get(data), velocityZ.get(data));
		if (this.relative) {
	        // Calculate local coordinate axes based on the current velocity direction
	        AbstractVector forward = currentVelocity.clone().normalize(); // Forward is the direction of velocity
	        AbstractVector up = new AbstractVector(0, 1, 0);
	        AbstractVector right = forward.crossProduct(up).normalize(); // Calculate right vector
	        up = right.crossProduct(forward).normalize(); // Ensure up vector is orthogonal to forward and right
	        
	        // Convert the current world-space velocity into local-space coordinates
	        double localVx = currentVelocity.dot(right);   // Local X (right direction)
	        double localVy = currentVelocity.dot(up);      // Local Y (up direction)
	        double localVz = currentVelocity.dot(forward); // Local Z (forward direction)
	        
	        // Local components are ordered right, up, forward, so in relative mode the configured
	        // x, y and z act on those axes, not on world axes. Example: ADD with (0,0,1) on a
	        // velocity of (0,0,2) gives local forward 2, then 3, so the projectile keeps its
	        // heading at speed 3.
	        AbstractVector localV = new AbstractVector(localVx, localVy, localVz); 
	        
			switch (this.mode) {
				case SET -> localV = velocityChange;
				case ADD -> localV = localV.add(velocityChange);
				case MULTIPLY -> localV = localV.multiply(velocityChange);
				case REMOVE -> localV = localV.subtract(velocityChange);
				case DIVIDE -> localV = localV.divide(velocityChange);
				default -> {}
			}
			
			// Convert the local-space velocity back into world space
	        currentVelocity = (right.multiply(localV.getX()))
	                       .add(up.multiply(localV.getY()))
	                       .add(forward.multiply(localV.getZ()));
	        // Each NaN or infinite component is set to 0, for example after degenerate axes or a
	        // divide by a zero component, so the tracker never receives either.
	        if (!Double.isFinite(currentVelocity.getX())) {
	        	currentVelocity.setX(0);
	        }
	        if (!Double.isFinite(currentVelocity.getY())) {
	        	currentVelocity.setY(0);
	        }
	        if (!Double.isFinite(currentVelocity.getZ())) {
	        	currentVelocity.setZ(0);
	        }
			
			// The rebuilt vector replaces the tracker's velocity outright; it is not added to it.
			projectile.setCurrentVelocity(currentVelocity);
			
		} else {
			// Without relative, the configured components act directly on world x, y and z; e.g.
			// SET (0,1,0) sends the projectile straight up at speed 1.
			switch (this.mode) {
				case SET -> currentVelocity = velocityChange;
				case ADD -> currentVelocity = currentVelocity.add(velocityChange);
				case MULTIPLY -> currentVelocity = currentVelocity.multiply(velocityChange);
				case REMOVE -> currentVelocity = currentVelocity.subtract(velocityChange);
				case DIVIDE -> currentVelocity = currentVelocity.divide(velocityChange);
				default -> {}
			}
			
			// Same zeroing as the relative branch, so both paths hand the tracker finite
			// components only.
			if (!Double.isFinite(currentVelocity.getX())) {
	        	currentVelocity.setX(0);
	        }
	        if (!Double.isFinite(currentVelocity.getY())) {
	        	currentVelocity.setY(0);
	        }
	        if (!Double.isFinite(currentVelocity.getZ())) {
	        	currentVelocity.setZ(0);
	        }
			projectile.setCurrentVelocity(currentVelocity);
		}
	}

	// REMOVE subtracts the configured vector; DIVIDE by a zero component can give a non-finite
	// value, which the zeroing then turns into 0.
	enum VelocityMode {
		SET, ADD, MULTIPLY, REMOVE, DIVIDE;
	}
}
